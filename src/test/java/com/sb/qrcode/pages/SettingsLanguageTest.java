/*
 * Robolectric tests for the language setting: the settings tab on the capture screen, the language
 * chooser that moves its check mark and relabels its header as each language is picked, and the
 * saving of the choice on leaving. Saving sets the static QrcodeApplication.langCode and two
 * preferences, "language" and a "language_change" flag; the next capture screen start clears the
 * bitmap cache and resets that flag.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    /**
     * A DOWN then UP touch pair, for controls that act on touch events rather than on
     * performClick.
     */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        View v = a.findViewById(id);
        // A view counts as checked only when its background was inflated from R.drawable.check; a
        // null background means unchecked.
        return v.getBackground() != null
                && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.check;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent started) {
        // Fails at once if the started intent targets another class, then builds that class from
        // the same intent so its extras reach the new page.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    @Test
    public void settingsTabShowsLanguageAndOpensChooser() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        tap(capture.findViewById(R.id.attacktabbar_btn_2));
        SettingActivity settings = start(SettingActivity.class, shadowOf(capture).getNextStartedActivity());
        // Opening settings finishes the capture screen instead of stacking on it.
        assertTrue(capture.isFinishing());
        assertEquals("Settings", text(settings, R.id.attachheader_img_title));
        // English is what fresh preferences show.
        assertEquals("English", text(settings, R.id.textview_language_use));

        settings.findViewById(R.id.language_setting_layout).performClick();
        assertEquals(LanguageSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chooserMovesCheckAndRelabelsThenBackSavesAndReopensSettings() {
        LanguageSettingActivity lang = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        assertTrue(checked(lang, R.id.iv_check_english));

        lang.findViewById(R.id.japanese_language_layout).performClick();
        // Tapping a language moves the check and relabels the header at once, before anything is
        // saved.
        assertTrue(checked(lang, R.id.iv_check_japanese));
        assertFalse(checked(lang, R.id.iv_check_english));
        assertEquals("言語", text(lang, R.id.attachheader_img_title));
        assertEquals("戻る", text(lang, R.id.attachheader_imgbtn_leftheader));

        lang.findViewById(R.id.chinese_language_layout).performClick();
        assertTrue(checked(lang, R.id.iv_check_chinese));
        assertFalse(checked(lang, R.id.iv_check_japanese));
        assertEquals("语言", text(lang, R.id.attachheader_img_title));
        assertEquals("返回", text(lang, R.id.attachheader_imgbtn_leftheader));

        // The header back button saves the last pick, Chinese, stored as 2, and raises
        // language_change to 1.
        lang.findViewById(R.id.attachheader_imgbtn_leftheader).performClick();
        assertTrue(lang.isFinishing());
        assertEquals(2, QrcodeApplication.langCode);
        SharedPreferencesStore store = new SharedPreferencesStore(lang);
        assertEquals(2, store.getIntValueFromPreference("language", -1));
        assertEquals(1, store.getIntValueFromPreference("language_change", 0));
        // The reopened settings page already uses Chinese labels.
        SettingActivity settings = start(SettingActivity.class, shadowOf(lang).getNextStartedActivity());
        assertEquals("设置", text(settings, R.id.attachheader_img_title));
        assertEquals("中文", text(settings, R.id.textview_language_use));
    }

    @Test
    public void nextScannerStartClearsCacheOnce() throws Exception {
        LanguageSettingActivity lang = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        lang.findViewById(R.id.japanese_language_layout).performClick();
        // Back press instead of the header button; the cache check below relies on the change
        // being recorded this way too.
        lang.onBackPressed();

        Context app = RuntimeEnvironment.getApplication();
        // A marker file under cacheDir/bitmap shows whether the cache was cleared.
        File marker = new File(app.getCacheDir(), "bitmap/marker.png");
        marker.getParentFile().mkdirs();
        assertTrue(marker.createNewFile());
        Robolectric.buildActivity(CaptureActivity.class).setup();
        assertFalse(marker.exists());
        // The flag is reset to 0 once the cache is cleared.
        assertEquals(0, new SharedPreferencesStore(app).getIntValueFromPreference("language_change", -1));

        assertTrue(marker.createNewFile());
        // With the flag at 0, a second start leaves the cache alone.
        Robolectric.buildActivity(CaptureActivity.class).setup();
        assertTrue(marker.exists());
    }
}
