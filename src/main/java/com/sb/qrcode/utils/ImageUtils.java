package com.sb.qrcode.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unit conversion and saving of scan images.
 */
public class ImageUtils {

    public static int getPxFromDip(int dip, Context context) {
        return (int) (Tools.convertDpToPixel(dip, context) + 0.5f);
    }

    /**
     * A file name made from the current time, e.g. "QR_20240131_235959_123.jpg".
     */
    public static String createFileName() {
        return "QR_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
    }

    /**
     * Writes the bitmap as a JPEG into folder (e.g. Tools.FOLDER) under the app's external
     * Pictures directory. Returns the file's path, or null when the storage is not available or
     * the file could not be written.
     */
    public static String saveImageToLocalfile(String fileName, Bitmap bitmap, String folder, Context context) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root == null) {
            return null;
        }
        File dir = new File(root, folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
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
