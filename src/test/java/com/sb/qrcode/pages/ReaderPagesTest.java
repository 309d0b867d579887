/*
 * Robolectric tests that store a scanned text in the history database, open one reader page on the
 * returned row id, and check what the page shows and which intents its buttons start. The static
 * helpers are shared by every test: open writes the row and builds the page, grant pre-approves
 * runtime permissions, click and share fire a button and pull the next started intent, and sent
 * and texts turn intents and view trees into strings for assertEquals. Permissions a button needs
 * are granted before open.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader pages, each opened as CaptureActivity opens it: a history row, then its "id" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {

    /** Writes the scan as CaptureActivity.handleDecodeInternally does and opens the page on it. */
    static <T extends Activity> T open(Class<T> page, String text, String image) {
        // The result carries only the text and the format, with no raw bytes or points, so the
        // handler and the history row can only be built from those two.
        Result raw = new Result(text, null, null, BarcodeFormat.QR_CODE);
        // addHistoryItem returns the new row's id, and the page reads the scan back through it
        // from the "id" extra.
        int id = new HistoryDB(RuntimeEnvironment.getApplication())
                .addHistoryItem(raw, ResultHandlerFactory.makeResultHandler(null, raw), image, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("id", id)
                .putExtra("from_history", false);
        // setup() drives the page through create, start, resume and visible, so its views are
        // filled in before the test touches them.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    static void grant(String... permissions) {
        // Grants on the shadow application, so every later permission check in the test passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static Intent click(Activity page, int id) {
        // performClick runs the click listener synchronously, so anything it starts is already
        // queued when the next line reads it.
        page.findViewById(id).performClick();
        // Robolectric removes the intent it returns, so back-to-back calls each see their own
        // intent; it returns null when nothing was started.
        return shadowOf(page).getNextStartedActivity();
    }

    static Intent share(Activity page) {
        // A lone ACTION_UP at (0,0) instead of performClick: the share button is expected to act
        // on the touch event itself.
        page.findViewById(R.id.attacktabbar_btn_share)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(page).getNextStartedActivity();
    }

    /** "action data" of a started intent, e.g. "android.intent.action.CALL tel:03". */
    static String sent(Intent intent) {
        // A null action or data prints as "null", e.g. "android.intent.action.SENDTO null", so a
        // missing part shows in the failed assertion instead of throwing.
        return intent.getAction() + " " + intent.getDataString();
    }

    /** The texts under a view, e.g. the rows a page added: [Latitude, 35.6]. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Depth-first in child order, so the list follows the layout top to bottom; EditText and
        // Button count as TextViews, and views of any other kind add nothing.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void urlPageShowsOpensAndSharesTheUrl() {
        grant(Manifest.permission.READ_CONTACTS);
        URLReaderActivity page = open(URLReaderActivity.class, "HTTPS://example.com/A?x=1", null);
        // The page shows the text exactly as scanned, uppercase scheme included.
        assertEquals(List.of("HTTPS://example.com/A?x=1"), texts(page.findViewById(R.id.tvUrl)));

        // The opened URL has its scheme lowercased, "HTTPS" to "https", while the case of the path
        // ("/A") and the query are left as scanned.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/A?x=1", sent(click(page, R.id.btnUrl)));

        // The click above already consumed its intent, so this reads the share intent alone.
        Intent share = share(page);
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        // The share sheet gets the displayed text, not the lowercased URL.
        assertEquals("HTTPS://example.com/A?x=1", share.getStringExtra("content"));
    }

    @Test
    public void textPageShowsTheText() {
        TextReaderActivity page = open(TextReaderActivity.class, "Meeting at 10:00\nRoom B", null);
        // The newline is kept: the content view holds both lines in one string.
        assertEquals(List.of("Meeting at 10:00\nRoom B"), texts(page.findViewById(R.id.etContent)));
    }

    @Test
    public void telPageCallsTextsAndAddsTheNumber() {
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        TelReaderActivity page = open(TelReaderActivity.class, "tel:0312345678", null);
        // The "tel:" prefix is dropped for display.
        assertEquals(List.of("0312345678"), texts(page.findViewById(R.id.tvPhone)));

        // ACTION_CALL dials straight away, which is why CALL_PHONE is granted first; the SMS
        // button uses an smsto: URI with the same digits.
        assertEquals(Intent.ACTION_CALL + " tel:0312345678", sent(click(page, R.id.btnCall)));
        assertEquals(Intent.ACTION_SENDTO + " smsto:0312345678", sent(click(page, R.id.btnSendSMS)));

        Intent add = click(page, R.id.btnAddContact);
        assertEquals(AddressBookViewActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("tel_reader", add.getStringExtra("from"));
        // The two defaults differ (-1 and -2), so the check fails if either intent lacks "id"; the
        // contact page must get the same history row.
        assertEquals(page.getIntent().getIntExtra("id", -1), add.getIntExtra("id", -2));
    }

    @Test
    public void smsPageSendsTheBodyToTheNumber() {
        SMSReaderActivity page = open(SMSReaderActivity.class, "SMSTO:0312345678:See you at 7", null);
        // Label and value pairs in layout order: "SMSTO:number:body" splits at the colons into
        // 0312345678 and "See you at 7".
        assertEquals(List.of(page.getString(R.string.sms_number), "0312345678",
                page.getString(R.string.sms_content), "See you at 7"), texts(page.findViewById(R.id.ll_sms_main)));

        Intent sms = click(page, R.id.btnSendSMS);
        assertEquals(Intent.ACTION_SENDTO + " smsto:0312345678", sent(sms));
        // The body travels as the "sms_body" extra, not inside the URI.
        assertEquals("See you at 7", sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailPageWritesToTheAddress() {
        grant(Manifest.permission.READ_CONTACTS);
        EmailAddressReaderActivity page = open(EmailAddressReaderActivity.class,
                "MATMSG:TO:info@example.com;SUB:Order 12;BODY:Two boxes please;;", null);
        // MATMSG fields map to rows: TO to the address, SUB to the title, BODY to the content; the
        // trailing ";;" ends the record.
        assertEquals(List.of(page.getString(R.string.email_text), "info@example.com",
                page.getString(R.string.email_title), "Order 12",
                page.getString(R.string.email_content), "Two boxes please"), texts(page.findViewById(R.id.email_main)));

        Intent mail = click(page, R.id.btnSendEmail);
        // The address goes in the mailto: URI, while subject and body ride as the standard
        // EXTRA_SUBJECT and EXTRA_TEXT extras.
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@example.com", sent(mail));
        assertEquals("Order 12", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Two boxes please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void geoPageShowsTheRowsOpensTheMapAndSharesThePlace() {
        grant(Manifest.permission.READ_CONTACTS);
        GeoReaderActivity page = open(GeoReaderActivity.class, "geo:35.6586,139.7454?q=Tokyo Tower", null);
        // Longitude is listed before latitude, and the "q=Tokyo Tower" part gets no row.
        assertEquals(List.of(page.getString(R.string.geo_longitude), "139.7454",
                page.getString(R.string.geo_latitude), "35.6586"), texts(page.findViewById(R.id.ll_geo_main)));

        // The map intent rebuilds the URI: z=10 is added and q is replaced by the coordinates, so
        // the place name is not in it.
        assertEquals(Intent.ACTION_VIEW + " geo:35.6586,139.7454?z=10&q=35.6586,139.7454", sent(click(page, R.id.btnMap)));
        // The shared text puts latitude first and the name in brackets without its "q=" prefix,
        // unlike the history row text checked in ResultHandlerFactoryTest.
        assertEquals("35.6586, 139.7454 (Tokyo Tower)", share(page).getStringExtra("content"));
    }

    @Test
    public void shareSheetMailsTheContentWithTheSignature() {
        grant(Manifest.permission.READ_CONTACTS);
        TextReaderActivity page = open(TextReaderActivity.class, "Hello", null);
        // The sheet is built from the page's own share intent, so it receives the "content" extra
        // the page set.
        ShareInfoActivity sheet = Robolectric.buildActivity(ShareInfoActivity.class, share(page)).setup().get();
        // A sheet over the page, not a page of its own.
        assertTrue(sheet.getWindow().isFloating());

        Intent chooser = click(sheet, R.id.button_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real mail intent is wrapped inside the chooser under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // An empty mailto: leaves the recipient for the user to fill in.
        assertEquals(Intent.ACTION_SENDTO + " mailto:", sent(mail));
        // The content is followed by a blank line and the app's signature string.
        assertEquals("Hello\n\n" + sheet.getString(R.string.content_signature), mail.getStringExtra(Intent.EXTRA_TEXT));
        // Picking email closes the sheet.
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void refusedCallPermissionLeavesThePage() {
        // No permission is granted here, unlike the other tel test.
        TelReaderActivity page = open(TelReaderActivity.class, "tel:0312345678", null);
        // The system prompt, not the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(page, R.id.btnCall).getAction());
        // The request carries REQUEST_PHONE_CALL, the code the result callback below is given
        // back.
        assertEquals(RequestCode.REQUEST_PHONE_CALL, shadowOf(page).getLastRequestedPermission().requestCode);

        // Refused: nothing is started and the page stays.
        page.onRequestPermissionsResult(RequestCode.REQUEST_PHONE_CALL,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    /** Opened with no stored entry (no "id"), a page has nothing to act on, and no button crashes it. */
    @Test
    public void pagesWithoutAnEntryDoNothingInsteadOfCrashing() {
        // Every permission the pages may ask for is granted up front, so each button takes its
        // permitted path instead of stopping at a prompt.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        for (Class<? extends Activity> type : List.of(TextReaderActivity.class, URLReaderActivity.class,
                SMSReaderActivity.class, TelReaderActivity.class, GeoReaderActivity.class,
                EmailAddressReaderActivity.class, AddressBookReaderActivity.class, AddressBookViewActivity.class)) {
            // No "id" extra and no component; buildActivity fills in the component.
            Activity page = Robolectric.buildActivity(type, new Intent().putExtra("from_history", false)).setup().get();
            share(page);
            // Feeds a granted result for every int from REQUEST_WRITE_STORAGE to REQUEST_SEND_SMS
            // inclusive, so each permission callback runs with no entry loaded; if the first
            // constant were larger the loop would run zero times.
            for (int code = RequestCode.REQUEST_WRITE_STORAGE; code <= RequestCode.REQUEST_SEND_SMS; code++) {
                page.onRequestPermissionsResult(code, new String[] {""}, new int[] {PackageManager.PERMISSION_GRANTED});
            }
            for (int id : new int[] {R.id.btnUrl, R.id.btnSendSMS, R.id.btnCall, R.id.btnMap, R.id.btnSendEmail,
                    R.id.btnAddNew, R.id.btnUpdate, R.id.attachheader_imgbtn_rightheader}) {
                // All pages share one button list; ids missing from a page's layout are skipped.
                if (page.findViewById(id) != null) {
                    click(page, id);
                }
            }
        }
        // Without a "from" extra the image page goes back to the capture screen.
        Activity image = Robolectric.buildActivity(ImageReaderActivity.class).setup().get();
        assertEquals(CaptureActivity.class.getName(),
                click(image, R.id.attachheader_imgbtn_rightheader).getComponent().getClassName());
    }
}
