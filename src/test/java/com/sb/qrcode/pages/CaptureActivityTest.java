/*
 * Runs whole scans through the scan screen. start builds the activity and fires the preview
 * surface's created callbacks so the camera opens. scan draws a QR code into an NV21 frame, feeds
 * it to the camera's preview callback, idles the decode thread and the main looper, and returns
 * whatever activity started. The tests check the reader page that opens, the stored history, the
 * vibration, the saved picture, flash on tab 3, camera release and reopen across pause, and the
 * camera permission request.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sb.qrcode.R;
import com.sb.qrcode.camera.CameraManager;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.utils.SharedPreferencesStore;
import com.sb.qrcode.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scans through CaptureActivity as the app joins it: surface, camera, preview frames, decode
 * thread, result handling, history and the reader page.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Replaced on each start call, so a test that calls start twice works on the second screen.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before start, so the screen has these permissions when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        // The rules were accepted on an earlier start (what the rules dialog's OK button writes);
        // the PDF size fetch reaches no server here, so the size read on start stays "0".
        SharedPreferencesStore store = new SharedPreferencesStore(app);
        store.save("accept_rule", "ok");
        store.save("size_pdf", "0");
        // Mounted external storage lets a scan save its picture under the app's pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void urlCodeIsStoredAndOpensUrlReader() throws Exception {
        start();
        // Previewing proves that the surface callback opened the camera.
        assertTrue(shadowOf(camera()).isPreviewing());
        Intent next = scan("http://example.com/page");
        assertEquals(URLReaderActivity.class.getName(), next.getComponent().getClassName());
        // The reader receives the history row id as its "id" extra; -1 would find no row.
        HistoryItem item = new HistoryDB(activity).getItem(next.getIntExtra("id", -1));
        assertEquals("http://example.com/page", item.getResult().getText());
        assertFalse(next.getBooleanExtra("from_history", true));
        assertTrue(activity.isFinishing());
        // The shadow vibrator records the last duration asked for, 200 ms for a successful scan.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Tools.FOLDER);
        // One picture for the one stored scan.
        assertEquals(1, saved.list().length);
        assertNull(ShadowToast.getLatestToast());
        // After a result no further frame is asked for: the same code is not stored twice.
        assertNull(scan("http://example.com/page"));
        assertEquals(1, new HistoryDB(activity).buildHistoryItems().size());
    }

    @Test
    public void createFolderMakesThePictureFolderScansAreSavedIn() {
        Tools.createFolder();
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, Tools.FOLDER).isDirectory());
    }

    @Test
    public void textAndTelCodesOpenTheirReaders() throws Exception {
        start();
        assertEquals(TextReaderActivity.class.getName(), scan("Hello world").getComponent().getClassName());
        // start runs again because the first scan finished the screen.
        start();
        assertEquals(TelReaderActivity.class.getName(), scan("tel:0312345678").getComponent().getClassName());
    }

    @Test
    public void mapsLinkAndBookmarkAreRewritten() throws Exception {
        start();
        // A maps link of the form q=lat,lng(label) is stored as a geo URI with the label as its
        // query and + turned into a space.
        Intent geo = scan("http://maps.google.com/maps?q=35.681,139.767(Tokyo+Station)&z=15");
        assertEquals(GeoReaderActivity.class.getName(), geo.getComponent().getClassName());
        assertEquals("geo:35.681,139.767?q=Tokyo Station", stored(geo));
        start();
        // A bookmark code is stored as its title, a newline and its URL, with the escaped colon
        // restored.
        assertEquals("Example\nhttp://example.com", stored(scan("MEBKM:TITLE:Example;URL:http\\://example.com;;")));
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        start();
        // A blank frame starts and stores nothing, yet the next frame still decodes, so another
        // frame was asked for.
        assertNull(scan(null));
        assertFalse(activity.isFinishing());
        assertTrue(new HistoryDB(activity).buildHistoryItems().isEmpty());
        assertEquals(URLReaderActivity.class.getName(), scan("http://example.com").getComponent().getClassName());
    }

    @Test
    public void tab3SwitchesTheFlash() throws Exception {
        start();
        // Flash support is declared after start, so the screen checks for it when the tab is
        // tapped.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ImageView icon = activity.findViewById(R.id.img_info2);
        tapTab3();
        // The torch state is read back from the camera's parameters, and the icon's source
        // resource reflects it.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.icon_light_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tapTab3();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.icon_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tab3WithoutFlashShowsToast() throws Exception {
        start();
        tapTab3();
        // Robolectric declares no flash feature by default, so the tap shows this toast instead.
        assertEquals(activity.getString(R.string.flashLightNotSupport), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseClosesAndResumeReopensCamera() throws Exception {
        start();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        tapTab3();
        Camera first = camera();
        // Pause must release the camera and reset the light icon even though the torch was on.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertFalse(activity.getCameraManager().isOpen());
        ImageView icon = activity.findViewById(R.id.img_info2);
        assertEquals(R.drawable.icon_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
        controller.resume();
        assertTrue(shadowOf(camera()).isPreviewing());
        // The light was reset on pause, so the next tap turns it on again.
        tapTab3();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(URLReaderActivity.class.getName(), scan("http://example.com").getComponent().getClassName());
    }

    @Test
    public void resultDecodedBeforePauseIsDropped() throws Exception {
        start();
        // The decode finishes, but pause comes before the main looper handles the result. Even
        // after the 200 ms delay passes, nothing may start and nothing may be stored.
        shadowOf(camera()).invokePreviewCallback(frame("http://example.com"));
        idleDecodeThread();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new HistoryDB(activity).buildHistoryItems().isEmpty());
    }

    @Test
    public void withoutCameraPermissionAsksAndOpensOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With CAMERA denied, start must request the permission instead of opening the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertFalse(activity.getCameraManager().isOpen());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The system's permission dialog pauses and resumes the screen.
        controller.pause().resume();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    /** Starts the scan screen as the launcher does and creates its preview surface. */
    private void start() {
        // setup runs create, start and resume, but Robolectric creates no surface, so its
        // callbacks are fired by hand.
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // A copy of the callback list is iterated, so a callback that adds or removes callbacks
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private Camera camera() throws Exception {
        // CameraManager keeps the Camera in a private field, which is read here by reflection.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity.getCameraManager());
    }

    /** Hands one preview frame to the camera callback, runs the decode and returns what starts. */
    private Intent scan(String text) throws Exception {
        // The shadow calls the preview callback registered with the camera, as a real frame would.
        shadowOf(camera()).invokePreviewCallback(frame(text));
        idleDecodeThread();
        // The first idle handles what the decode thread posted to the main thread; the timed idle
        // then covers the delayed reader start.
        shadowOf(Looper.getMainLooper()).idle();
        // The reader starts 200 ms after the decode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Null when nothing was started, as after a blank frame or once a result was handled.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idleDecodeThread() {
        // The decode thread has its own looper, so idling every live looper other than the main
        // one runs the queued decode without naming the thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private String stored(Intent reader) {
        // Reads back the text stored in history for the row id the reader was started with.
        return new HistoryDB(activity).getItem(reader.getIntExtra("id", -1)).getResult().getText();
    }

    /** A 640x480 NV21 frame, white, with a 240 px QR code of the text at x 200..440, y 120..360. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size Y plane followed by a VU plane at a quarter of the pixels, so 640 ×
        // 480 × 3 / 2 = 460800 bytes.
        byte[] data = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the VU plane adds no color.
        Arrays.fill(data, (byte) 128);
        // Only the Y plane, the first 307200 bytes, is set to white.
        Arrays.fill(data, 0, 640 * 480, (byte) 255);
        if (text != null) {
            // At 240 × 240, the encoder scales the code with its quiet zone to fill the given
            // size.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (code.get(x, y)) {
                        // Offset 120 + y rows and 200 + x columns into the Y plane, where a dark
                        // module becomes luminance 0.
                        data[(120 + y) * 640 + 200 + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    private void tapTab3() {
        View tab = activity.findViewById(R.id.attacktabbar_btn_3);
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles 100 ms so the work the tab posts to the main looper runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
