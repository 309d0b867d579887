package com.sb.qrcode.pages;

import static com.sb.qrcode.pages.ReaderPagesTest.click;
import static com.sb.qrcode.pages.ReaderPagesTest.grant;
import static com.sb.qrcode.pages.ReaderPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sb.qrcode.R;
import com.sb.qrcode.utils.ImageUtils;
import com.sb.qrcode.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The image page, opened from a reader's image button on the scan's saved image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageReaderActivityTest {

    /**
     * Saves a red scan with ImageUtils, keeps its path in the history row and opens the image
     * screen from the text page's image button.
     */
    private static ImageView imageOf(boolean deleteFile) throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap scan = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        scan.eraseColor(Color.RED);
        String path = ImageUtils.saveImageToLocalfile(ImageUtils.createFileName(), scan, Tools.FOLDER,
                RuntimeEnvironment.getApplication());
        TextReaderActivity text = open(TextReaderActivity.class, "Hello", path);
        if (deleteFile) {
            assertTrue(new File(path).delete());
        }
        ImageReaderActivity page = Robolectric.buildActivity(ImageReaderActivity.class,
                click(text, R.id.attachheader_imgbtn_rightheader)).setup().get();
        ImageView image = page.findViewById(R.id.imgDisplay);
        // Glide decodes on its own threads and posts the result to the main looper.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        return image;
    }

    @Test
    public void showsTheSavedScanImage() throws Exception {
        Bitmap shown = ((BitmapDrawable) imageOf(false).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 20);
    }

    @Test
    public void showsNoimageWhenTheFileIsGone() throws Exception {
        assertEquals(R.drawable.noimage, shadowOf(imageOf(true).getDrawable()).getCreatedFromResId());
    }
}
