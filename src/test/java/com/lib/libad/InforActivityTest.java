/*
 * Drives the information page under Robolectric. It checks four things: the page opens from the
 * scan screen's first tab, its WebView loads the infoURL string, the back, next and reload
 * controls reach the WebView, and the browser control opens the page outside only after MenuOption
 * answers OK. The helpers tap, info and button are shared by the tests, and info passes the page a
 * target class name in the "class" extra. The last test shows that when that name resolves to no
 * activity, going back only finishes the page.
 */
package com.lib.libad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sb.qrcode.pages.CaptureActivity;
import com.sb.qrcode.pages.InformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InforActivityTest {

    /**
     * Sends a down event and then an up event at (0,0) with zero times, so a control gets the full
     * touch sequence rather than a direct performClick call.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Builds the page and runs it through setup, the way another screen would start it, with the
     * given class name as its "class" extra.
     */
    private static InformationActivity info(String cls) {
        Intent intent = new Intent().putExtra("class", cls);
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    /** MenuOption's buttons have no ids: cancel is the first, OK the second. */
    private static View button(MenuOption menu, int index) {
        // Walks from the content root to its first child, then to that child's second child, whose
        // children are the buttons. Any change to MenuOption's layout nesting breaks these
        // indexes.
        ViewGroup root = (ViewGroup) menu.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        return buttons.getChildAt(index);
    }

    @Test
    public void infoTabLoadsPageAndNavigates() {
        // The page is reached through the scan screen's first tab, so the intent under test
        // carries whatever extras that tab sets.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        tap(capture.findViewById(com.sb.qrcode.R.id.attacktabbar_btn_1));
        Intent started = shadowOf(capture).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();

        WebView web = info.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(info.getString(R.string.infoURL), shadow.getLastLoadedUrl());
        // The shadow records loads and history instead of fetching anything. Two history entries
        // give the page something to go back to once onPageFinished runs.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://page.example/2");
        // onPageFinished is called by hand because nothing loads under Robolectric. It is what the
        // progress bar, title and back-button checks below depend on.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, info.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Information", ((TextView) info.findViewById(R.id.info_tv_loading)).getText().toString());
        assertTrue(info.findViewById(R.id.info_btn_back).isEnabled());

        // Each control is checked by the shadow's invocation count, so exactly one WebView call
        // per tap is expected.
        tap(info.findViewById(R.id.imgClickBack));
        assertEquals(1, shadow.getGoBackInvocations());
        tap(info.findViewById(R.id.imgClickNext));
        assertEquals(1, shadow.getGoForwardInvocations());
        tap(info.findViewById(R.id.imgClickReload));
        assertEquals(1, shadow.getReloadInvocations());

        // The back tab both starts the scan screen and finishes this page.
        info.findViewById(R.id.info_back_tab).performClick();
        Intent back = shadowOf(info).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void browserAsksAndOpensPageOnlyOnOk() {
        // Passing the scan screen's class gives the page a valid target to return to.
        InformationActivity info = info(CaptureActivity.class.getName());
        View brow = info.findViewById(R.id.imgClickBrow);
        tap(brow);
        // The browser control is disabled once tapped, while the confirmation is open.
        assertFalse(brow.isEnabled());
        ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MenuOption.class.getName(), ask.intent.getComponent().getClassName());
        // Clearing the queue makes the later getNextStartedActivity see only what the result
        // starts.
        shadowOf(info).clearNextStartedActivities();

        // The same request intent builds two MenuOption instances, one for each answer.
        MenuOption ok = Robolectric.buildActivity(MenuOption.class, ask.intent).setup().get();
        button(ok, 1).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        // receiveResult feeds the answer to the page with no data. RESULT_OK makes it start an
        // ACTION_VIEW for the infoURL string.
        shadowOf(info).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(info.getString(R.string.infoURL), view.getDataString());

        MenuOption cancel = Robolectric.buildActivity(MenuOption.class, ask.intent).setup().get();
        button(cancel, 0).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        // A cancel result must start nothing, which the null check below proves.
        shadowOf(info).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void emptyHistoryDisablesNavigationAndMissingTargetOnlyCloses() {
        // A class name that resolves to nothing, and no loaded page, so the WebView history is
        // empty.
        InformationActivity info = info("com.sb.qrcode.pages.NoSuchPage");
        ShadowWebView shadow = shadowOf((WebView) info.findViewById(R.id.webView1));
        assertFalse(info.findViewById(R.id.info_btn_back).isEnabled());
        assertFalse(info.findViewById(R.id.info_btn_next).isEnabled());
        // Taps on the disabled controls must not reach the WebView: the back and forward counts
        // together stay 0.
        tap(info.findViewById(R.id.imgClickBack));
        tap(info.findViewById(R.id.imgClickNext));
        assertEquals(0, shadow.getGoBackInvocations() + shadow.getGoForwardInvocations());

        // With an unresolvable target, back press starts no activity and only finishes the page.
        info.onBackPressed();
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(info.isFinishing());
    }
}
