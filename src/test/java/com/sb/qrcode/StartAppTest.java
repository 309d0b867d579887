/*
 * Launches the app with native graphics and checks the scan screen's main views and the rules
 * dialog shown on first start. It prints the visible text of both windows and saves a PNG of the
 * screen. The second test taps tabs 1 and 2 and checks that they open the information and settings
 * pages, each with content. collectText walks a view tree depth first and skips any hidden
 * subtree.
 */
package com.sb.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.qrcode.pages.CaptureActivity;
import com.sb.qrcode.pages.InformationActivity;
import com.sb.qrcode.pages.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (QrcodeApplication, then the launcher activity), prints what the
 * scan screen shows and writes target/start-screen.png. README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsScanScreenWithRulesDialog() throws Exception {
        // Robolectric builds the application class named in the manifest, so this confirms the app
        // object exists before the activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof QrcodeApplication);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        for (int id : new int[] {R.id.attacktabbar_ll_bkgpanel, R.id.viewfinder_view, R.id.frame,
                R.id.layoutGNAD, R.id.preview_view}) {
            View view = activity.findViewById(id);
            // The resource entry name labels a failed assertion with the view's id name.
            assertNotNull(activity.getResources().getResourceEntryName(id), view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // A fresh test has no accepted rules stored, so the dialog shows. CaptureActivityTest
        // stores accept_rule to avoid it.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertNotNull("first start shows the usage-rules dialog", rules);
        assertTrue(rules.isShowing());

        View root = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectText(root, shown);
        // The dialog has its own window, so its texts are collected from its own decor view.
        collectText(rules.getWindow().getDecorView(), shown);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + shown);

        // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void tabsOneAndTwoOpenInformationAndSettings() {
        int[] tabs = {R.id.attacktabbar_btn_1, R.id.attacktabbar_btn_2};
        Class<?>[] pages = {InformationActivity.class, SettingActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // A fresh scan screen is built for each tab, because a tab press finishes the screen.
            CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
            View tab = activity.findViewById(tabs[i]);
            long now = SystemClock.uptimeMillis();
            // Down and up events at (1,1) with the current uptime make a tap inside the tab.
            tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // asSubclass narrows the Class<?> to an Activity type that buildActivity accepts. The
            // page is built from the intent the tab started.
            View content = Robolectric.buildActivity(pages[i].asSubclass(android.app.Activity.class), next)
                    .setup().get().findViewById(android.R.id.content);
            assertTrue(((ViewGroup) content).getChildCount() > 0);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, so only what the user can see is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing, and each shown text goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
