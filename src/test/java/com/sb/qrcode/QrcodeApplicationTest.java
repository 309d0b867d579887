package com.sb.qrcode;

import static org.junit.Assert.assertEquals;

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

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QrcodeApplicationTest {

    private final QrcodeApplication app = (QrcodeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferencesStore store = new SharedPreferencesStore(app);

    @After
    public void tearDown() {
        QrcodeApplication.setStartApp(false);
    }

    @Test
    @Config(qualifiers = "ja")
    public void firstStartOnJapaneseDeviceSavesJapanese() {
        assertEquals(0, QrcodeApplication.langCode);
        assertEquals(0, store.getIntValueFromPreference("language", -1));
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstStartOnOtherLanguageSavesEnglish() {
        assertEquals(1, QrcodeApplication.langCode);
        assertEquals(1, store.getIntValueFromPreference("language", -1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void laterStartReadsSavedCodeNotDeviceLanguage() {
        assertEquals(2, QrcodeApplication.langCode);

        store.writeIntValueIntoPreference("language", 1);
        app.onCreate();
        assertEquals(1, QrcodeApplication.langCode);
    }

    @Test
    public void foregroundSendsStartAppOnceEnabledAndBackgroundSendsEndApp() {
        TreasureUtils.getInstance(app);
        int before = events().size();

        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class).setup();
        assertEquals("no start_app before setStartApp(true)", before, events().size());

        scan.pause().stop();
        assertEquals(before + 1, events().size());
        assertEquals("end_app", lastEvent());

        QrcodeApplication.setStartApp(true);
        scan.restart().resume();
        assertEquals(before + 2, events().size());
        assertEquals("start_app", lastEvent());

        scan.recreate();
        assertEquals("a rotation sends neither", before + 2, events().size());
    }

    private static List<Map<String, Object>> events() {
        return TreasureData.sharedInstance().getEvents();
    }

    private static Object lastEvent() {
        List<Map<String, Object>> events = events();
        return events.get(events.size() - 1).get("event");
    }
}
