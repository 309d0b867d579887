/*
 * Drives CaptureActivity's Wi-Fi path by passing a WIFI: payload to handleDecode and following the
 * dialogs it shows. setUp stores preferences and grants permissions before it builds the activity,
 * so every test starts on the scan screen. The WifiManager and ConnectivityManager shadows record
 * the network suggestions and network callbacks that each test inspects. Each flow ends with a
 * join success or failure message, a check on whether the network request is kept or released, and
 * the restart intent that begins scanning again. click idles the main looper after each press so
 * that work posted by the activity has run before the asserts.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/** A scanned Wi-Fi code on SDK 35: confirm, join through a network request, then scan again. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityWifiTest {

    /**
     * Built fresh in setUp for each test, after the preferences and permissions below are in
     * place.
     */
    private CaptureActivity activity;
    private WifiManager wifi;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // What the rules dialog saves once accepted, so it stays closed.
        SharedPreferencesStore store = new SharedPreferencesStore(app);
        store.save("accept_rule", "ok");
        store.save("size_pdf", "0");
        // Granted before the activity is built, so its setup finds these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Robolectric shadows these managers; the tests read the suggestions and callbacks
        // recorded on them.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // setup() takes the activity through create, start and resume in one call.
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
    }

    @Test
    public void wifiOnConfirmJoinsAndOkScansAgain() {
        // With Wi-Fi on, the decode goes straight to the confirm dialog; the next test shows the
        // panel that comes first when it is off.
        wifi.setWifiEnabled(true);
        AlertDialog confirm = decodeWifiCode();
        // The message joins the S and P fields of "WIFI:S:ssid;T:WPA;P:pass;;" with a slash:
        // "ssid" + "/" + "pass".
        assertEquals("ssid/pass", shadowOf(confirm).getMessage().toString());

        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // Confirming adds a suggestion for the SSID and registers a network request; the first
        // recorded callback is that request.
        assertEquals("ssid", wifi.getNetworkSuggestions().get(0).getSsid());
        ConnectivityManager.NetworkCallback request = shadowOf(connectivity).getNetworkCallbacks().iterator().next();

        // Calling onAvailable by hand plays the system granting the request.
        request.onAvailable(connectivity.getActiveNetwork());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scan_wifi_success), shadowOf(result).getMessage().toString());
        // After a success the callback stays registered; after a failure it is removed, as the
        // next test checks.
        assertTrue("the joined network stays requested", shadowOf(connectivity).getNetworkCallbacks().contains(request));

        click(result, AlertDialog.BUTTON_NEGATIVE);
        assertScanningRestarts(true);
    }

    @Test
    public void wifiOffOpensPanelFirstThenSameDialogAndReportsFailure() {
        // With Wi-Fi off, the decode first opens the internet connectivity panel for a result
        // instead of the dialog.
        wifi.setWifiEnabled(false);
        decodeWifiCode();
        ShadowActivity.IntentForResult panel = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel.intent.getAction());

        // Even a cancelled panel result goes on to the same confirm dialog.
        shadowOf(activity).receiveResult(panel.intent, Activity.RESULT_CANCELED, null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ssid/pass", shadowOf(confirm).getMessage().toString());

        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // onUnavailable plays the request failing, which must lead to the error message.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onUnavailable();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scan_wifi_error), shadowOf(result).getMessage().toString());
        assertTrue("the request is released", shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        click(result, AlertDialog.BUTTON_NEGATIVE);
        // false: only the restart intent is checked, not the camera.
        assertScanningRestarts(false);
    }

    @Test
    public void wepCodeReportsFailureWithoutJoining() {
        wifi.setWifiEnabled(true);
        // A WEP payload still shows the confirm dialog, but confirming must give the error without
        // any suggestion or request.
        activity.handleDecode(new Result("WIFI:S:ssid;T:WEP;P:abcde;;", null, null, BarcodeFormat.QR_CODE), null);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scan_wifi_error), shadowOf(result).getMessage().toString());
        assertTrue(wifi.getNetworkSuggestions().isEmpty());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cancelJoinsNothingAndScansAgain() {
        wifi.setWifiEnabled(true);
        // Negative on the confirm dialog cancels the join.
        click(decodeWifiCode(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(wifi.getNetworkSuggestions().isEmpty());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertScanningRestarts(false);
    }

    private AlertDialog decodeWifiCode() {
        // handleDecode is expected to show the dialog synchronously, so the latest dialog is the
        // one it opened.
        activity.handleDecode(new Result("WIFI:S:ssid;T:WPA;P:pass;;", null, null, BarcodeFormat.QR_CODE), null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs work the click posted to the main looper, such as the next dialog or the restart.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The scan screen starts itself again with CLEAR_TOP; being a standard activity, it is then
     * created anew and opens the camera once its surface exists.
     */
    private void assertScanningRestarts(boolean openCamera) {
        // Takes the next started activity off the shadow's queue, so this must run after the click
        // that starts the restart.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        if (openCamera) {
            // The surface is never created on its own here, so each holder callback's
            // surfaceCreated is called by hand on a copy of the list.
            CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, restart).setup().get();
            SurfaceView preview = scan.findViewById(R.id.preview_view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // The camera open and a decode handler present show that the new instance went through
            // its surface setup.
            assertTrue(scan.getCameraManager().isOpen());
            assertNotNull("decoding runs", scan.getHandler());
        }
    }
}
