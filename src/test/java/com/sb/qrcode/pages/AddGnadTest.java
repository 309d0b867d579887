/*
 * Builds the settings page and checks that its layoutGNAD container holds exactly one GNAdView.
 * The view's private appId, read by reflection, must be the value expected for English.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.sb.qrcode.R;

import jp.co.privonia.gnadsdk.banner.GNAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AddGnadTest {

    @Test
    public void pagePutsBannerWithLanguageAppIdIntoLayoutGnad() throws Exception {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();

        LinearLayout layout = page.findViewById(R.id.layoutGNAD);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof GNAdView);
        // appId is private, so setAccessible is needed before reading it.
        Field appId = GNAdView.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("English app id", "1000847", appId.get(layout.getChildAt(0)));
    }
}
