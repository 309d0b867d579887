/*
 * Exercises ImageReaderActivity with native graphics, so real bitmaps are decoded and their pixels
 * can be read. imageOf saves a red bitmap through ImageUtils and opens the text reader with it
 * using ReaderPagesTest helpers. It then follows the intent of the header image button into the
 * image page and polls the main looper until Glide sets a drawable. mailFromImagePage takes the
 * same route, then goes through the Share sheet's e-mail button and returns the mail wrapped in
 * EXTRA_INTENT. Tests check the shown pixel, the fallback drawable when the file is deleted, and
 * whether the scan's stored URI is attached.
 */
package com.sb.qrcode.pages;

import static com.sb.qrcode.pages.ReaderPagesTest.click;
import static com.sb.qrcode.pages.ReaderPagesTest.grant;
import static com.sb.qrcode.pages.ReaderPagesTest.open;
import static com.sb.qrcode.pages.ReaderPagesTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
        // Granted before the save, which writes to storage.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 60 by 60 bitmap filled red, so any sampled pixel of a correct decode is red.
        Bitmap scan = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        scan.eraseColor(Color.RED);
        String path = ImageUtils.saveImageToLocalfile(ImageUtils.createFileName(), scan, Tools.FOLDER,
                RuntimeEnvironment.getApplication());
        TextReaderActivity text = open(TextReaderActivity.class, "Hello", path);
        if (deleteFile) {
            // Deleted after the reader opens but before the image page loads, so the page finds no
            // file.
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
        // The centre pixel is sampled; the thresholds allow small colour shifts from decoding, and
        // the hex value is the failure message.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 20);
    }

    @Test
    public void showsNoimageWhenTheFileIsGone() throws Exception {
        // getCreatedFromResId shows the drawable came from the noimage resource.
        assertEquals(R.drawable.noimage, shadowOf(imageOf(true).getDrawable()).getCreatedFromResId());
    }

    /** Opens the image page of a scan kept under image, taps Share, then E-mail: the mail. */
    private static Intent mailFromImagePage(String image) {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        TextReaderActivity text = open(TextReaderActivity.class, "Hello", image);
        ImageReaderActivity page = Robolectric.buildActivity(ImageReaderActivity.class,
                click(text, R.id.attachheader_imgbtn_rightheader)).setup().get();
        ShareInfoActivity sheet = Robolectric.buildActivity(ShareInfoActivity.class, share(page)).setup().get();
        // The e-mail button's intent carries the actual mail in EXTRA_INTENT.
        Intent mail = click(sheet, R.id.button_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The body is the scanned text, a blank line, then the signature string.
        assertEquals("Hello\n\n" + sheet.getString(R.string.content_signature), mail.getStringExtra(Intent.EXTRA_TEXT));
        return mail;
    }

    @Test
    public void mailAttachesTheScansStoredUriOrNothing() {
        // CaptureActivity keeps what MediaStore.Images.Media.insertImage returns.
        String stored = "content://media/external/images/media/1";
        Intent mail = mailFromImagePage(stored);
        // The stored URI is attached unchanged, with read permission granted to the receiver.
        assertEquals(Uri.parse(stored), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Stored without an image: the mail goes without an attachment.
        assertNull(mailFromImagePage(null).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
