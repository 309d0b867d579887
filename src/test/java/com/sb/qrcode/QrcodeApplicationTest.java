/*
 * Tests the application object that Robolectric creates before each test. On first start it picks
 * a language code from the device locale and saves it under "language". It logs start_app and
 * end_app events through TreasureUtils as activities enter and leave the foreground, runs Wi-Fi
 * checks that report by toast, and records an ip with each event. tearDown resets the start-app
 * flag, which is set through a static method and would otherwise carry into the next test.
 */
package com.sb.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sb.qrcode.pages.CaptureActivity;
import com.sb.qrcode.utils.SharedPreferencesStore;
import com.sb.qrcode.utils.TreasureUtils;
import com.treasuredata.android.TreasureData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QrcodeApplicationTest {

    /**
     * onCreate has already run on this instance when the fields are set, so the first-start tests
     * only read its results.
     */
    private final QrcodeApplication app = (QrcodeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferencesStore store = new SharedPreferencesStore(app);

    @After
    public void tearDown() {
        QrcodeApplication.setStartApp(false);
    }

    @Test
    @Config(qualifiers = "ja")
    public void firstStartOnJapaneseDeviceSavesJapanese() {
        // The ja qualifier gives code 0, written on first start. The -1 default would show that
        // the key was never written.
        assertEquals(0, QrcodeApplication.langCode);
        assertEquals(0, store.getIntValueFromPreference("language", -1));
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstStartOnOtherLanguageSavesEnglish() {
        // French has no code of its own, so it gets English's 1.
        assertEquals(1, QrcodeApplication.langCode);
        assertEquals(1, store.getIntValueFromPreference("language", -1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void laterStartReadsSavedCodeNotDeviceLanguage() {
        // zh gives 2 on first start. After writing 1 and running onCreate again, the saved 1 wins
        // over the device language.
        assertEquals(2, QrcodeApplication.langCode);

        store.writeIntValueIntoPreference("language", 1);
        app.onCreate();
        assertEquals(1, QrcodeApplication.langCode);
    }

    @Test
    public void foregroundSendsStartAppOnceEnabledAndBackgroundSendsEndApp() {
        // Sets up the event client before the baseline count is taken.
        TreasureUtils.getInstance(app);
        int before = events().size();

        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class).setup();
        assertEquals("no start_app before setStartApp(true)", before, events().size());

        // Pause and then stop take the only activity to the background, which adds one end_app
        // event.
        scan.pause().stop();
        assertEquals(before + 1, events().size());
        assertEquals("end_app", lastEvent());

        QrcodeApplication.setStartApp(true);
        // restart and resume bring the activity back, and with the flag now true one start_app
        // event is added.
        scan.restart().resume();
        assertEquals(before + 2, events().size());
        assertEquals("start_app", lastEvent());

        // recreate passes through stop and start, yet the count must stay at before + 2.
        scan.recreate();
        assertEquals("a rotation sends neither", before + 2, events().size());
    }

    @Test
    public void wifiChecksReadTheNetworkJoinedAfterStart() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadows report a connected Wi-Fi network named home, set after the app started, so
        // the checks must query the managers when they are called.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);

        QrcodeApplication.checkConnectWifi();
        // Idling 8 seconds of main-looper time lets the check's posted work finish. No toast means
        // it found the connection.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull("no error toast", ShadowToast.getLatestToast());
        // A matching SSID shows the success toast within 4 seconds of looper time.
        QrcodeApplication.checkStatusWifi("home");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.scan_wifi_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventWithoutMobileRadioIsLoggedWithThisDevicesAddress() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, the ip must come from elsewhere; the check is that it
        // belongs to one of this machine's network interfaces.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        new TreasureUtils(app).addEvent(TreasureUtils.EVENT_SCAN_QR);
        assertEquals(TreasureUtils.EVENT_SCAN_QR, lastEvent());
        String ip = (String) events().get(events().size() - 1).get("ip");
        assertNotNull(ip + " is an address of this machine", NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
    }

    /**
     * Events held by the TreasureData shared instance, each a map read here by its "event" and
     * "ip" keys.
     */
    private static List<Map<String, Object>> events() {
        return TreasureData.sharedInstance().getEvents();
    }

    private static Object lastEvent() {
        List<Map<String, Object>> events = events();
        return events.get(events.size() - 1).get("event");
    }
}
