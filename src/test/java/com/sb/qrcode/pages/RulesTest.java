/*
 * Robolectric tests for accepting the app's rules: the rules page with its terms link and OK
 * button, the terms web page with and without a network, and the first-start dialog chain on the
 * capture screen that shows the rules PDF and stores acceptance. Acceptance lives in shared
 * preferences, both as a "first_app" flag and, through SharedPreferencesStore, as "accept_rule"
 * plus the PDF size, which later starts compare against.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rulesLinkOpensTermsAndOkStoresFirstApp() {
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        rules.findViewById(R.id.txt_2).performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(rules).getNextStartedActivity().getComponent().getClassName());

        rules.findViewById(R.id.btn_ok_rules).performClick();
        // Read straight from the named preferences file, so the test pins both the file name and
        // the key.
        SharedPreferences prefs = rules.getSharedPreferences("qrcode_prefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("first_app", false));
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rules.isFinishing());
    }

    @Test
    public void termsPageLoadsOnlineAndExplainsOffline() {
        WebViewActivity online = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Robolectric reports a connected network by default, so the page loads its terms URL at
        // once.
        assertEquals("https://www.carrier.example/mobile/service/qr-app/#anc01",
                shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page shows an alert instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity offline = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offline.getString(R.string.title_dialog_rules), shadowOf(dialog).getMessage().toString());
        // A null last URL shows that nothing was loaded while offline.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void firstStartRuleDialogsStoreAcceptanceOnce() throws Exception {
        // Fresh preferences hold no acceptance, so the capture screen opens the choice dialog at
        // once.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());

        File pdf = File.createTempFile("rules", ".pdf");
        pdf.deleteOnExit();
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        // The file holds just a header line; pdfUrl is repointed at it before the click so the PDF
        // is read from local disk.
        capture.pdfUrl = pdf.toURI().toString();
        // View-info closes the choice and opens the info dialog with a PDF viewer and a visible
        // progress bar.
        choice.findViewById(R.id.btn_viewInfo).performClick();
        assertFalse(choice.isShowing());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.findViewById(R.id.pdfView) instanceof PDFView);
        View progress = info.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The stream opens (0), so only the viewer's onError can hide the progress bar.
        assertEquals(0, (int) capture.loadPdfTask.get(10, TimeUnit.SECONDS));
        // Up to 100 rounds, about 5 s, of running queued main-thread work and sleeping 50 ms,
        // until the bar is hidden.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.GONE, progress.getVisibility());

        // Confirm replaces the info dialog with a last confirmation dialog, whose OK stores
        // acceptance.
        info.findViewById(R.id.btnConfirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(info.isShowing());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse(confirm.isShowing());
        SharedPreferencesStore store = new SharedPreferencesStore(capture);
        assertEquals("ok", store.get("accept_rule", null));
        // The stored size equals pdfSize, the value later starts compare with.
        assertEquals(capture.pdfSize, store.get("size_pdf", null));

        // A second capture screen built after acceptance must show no dialog, so the count of
        // shown dialogs stays unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CaptureActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void acceptedRuleShowsAgainWhenPdfSizeChanged() throws Exception {
        SharedPreferencesStore store = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        // Acceptance is stored with a size of "1200", which the test expects to differ from the
        // size the capture screen fetches.
        store.save("accept_rule", "ok");
        store.save("size_pdf", "1200");
        Robolectric.buildActivity(CaptureActivity.class).setup();
        // The size is fetched off the main thread, then compared on it.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            // Sleeps before each idle so the background fetch has time to post its result first;
            // gives up after about 5 s.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The reshown dialog is the first choice dialog, with its view-info button.
        assertNotNull(choice.findViewById(R.id.btn_viewInfo));
    }
}
