package com.sb.qrcode.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file cache of drawable resources scaled to a given size, kept in the app's cache directory.
 * Images can differ by language, so the cache is cleared when the language changes. The
 * constructor must run once before the static methods are used.
 */
public class CacheUtil {

    private static final String CACHE_FOLDER = "bitmap";

    private static Context context;

    public CacheUtil(Context context) {
        CacheUtil.context = context.getApplicationContext();
    }

    /**
     * Returns a new bitmap of the resource scaled to width x height, read from the cache when it
     * is there and stored in it otherwise. The caller may recycle it. Returns null when the size
     * is not positive or the resource can't be decoded as a bitmap.
     */
    public static Bitmap loadBitmap(int resId, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        File file = new File(getCacheFolder(), resId + "_" + width + "x" + height + ".png");
        try {
            if (file.isFile()) {
                Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (cached != null) {
                    return cached;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Decode at no less than the asked size, halving while that still holds.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (decoded == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
            saveToFile(scaled, file);
            return scaled;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Deletes every cached bitmap.
     */
    public static void clearAllCache() {
        File[] files = getCacheFolder().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static File getCacheFolder() {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * A failed write only leaves the entry out of the cache.
     */
    private static void saveToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
