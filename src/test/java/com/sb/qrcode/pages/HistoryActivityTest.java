/*
 * Checks HistoryActivity's list of scanned codes against a real HistoryDB. Rows are written with
 * add, the way a scan is stored, and open builds the screen and then idles the main looper so the
 * loading task's posted result fills the ListView. Tests act through the views: the header edit
 * button, each row's delete and star buttons, and row taps. They check both the visible rows and
 * the database rows, and they idle past the fade before counting rows after a delete. Limits are
 * covered too: at most 30 history rows and a favourites cap reached at 10.
 */
package com.sb.qrcode.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sb.qrcode.R;
import com.sb.qrcode.adapter.ListItemRowAdapter;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultHandlerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * The tests assume it starts each test with no rows; the first asserts of
     * noRowsHidesEditButton rely on it.
     */
    private HistoryDB db;
    /**
     * Only created, never set up; it serves as the context ResultHandlerFactory needs.
     */
    private Activity host;

    @Before
    public void setUp() {
        // GetDataFromHistory's background step runs inline; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        db = new HistoryDB(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).get();
    }

    /** Writes a row as CaptureActivity.handleDecodeInternally does. */
    private int add(String text) throws InterruptedException {
        Result raw = new Result(text, null, null, BarcodeFormat.QR_CODE);
        // The returned id is what the tests later pass to getItem, updateFavoriteState and compare
        // with intent extras.
        int id = db.addHistoryItem(raw, ResultHandlerFactory.makeResultHandler(host, raw), null, false);
        // The list is ordered newest first, so two adds in the same millisecond could swap places.
        Thread.sleep(2); // distinct timestamps
        return id;
    }

    /** Opens the screen with the intent the history tab sends. */
    private static HistoryActivity open() {
        // An explicit intent with no extras, as opposed to the tab intent used in
        // openedFromScanScreenBackReturnsToIt.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().get();
        // idle(0) delivers the loading task's result, which was posted to the main looper.
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the fake clock by ms and runs every task due by then; idle(400) lets the fade
        // that follows a delete finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(Activity activity, int i) {
        // getChildAt indexes laid-out child views, not adapter positions, so it suits these short
        // lists; the 30-row test counts adapter items instead.
        return ((ListView) activity.findViewById(R.id.list_code_detail)).getChildAt(i);
    }

    private static boolean shows(Drawable drawable, int res) {
        // Drawables loaded from the same resource share a ConstantState, so this matches the
        // resource without comparing pixels.
        return drawable != null && drawable.getConstantState()
                == RuntimeEnvironment.getApplication().getDrawable(res).getConstantState();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Kept in buildHistoryItems order, which the trim test shows is newest first.
     */
    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (HistoryItem item : db.buildHistoryItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void rowsNewestFirstWithTypeIconNameAndDate() throws Exception {
        add("just some text");
        add("http://example.com/");
        add("tel:0312345678");
        HistoryActivity activity = open();

        assertEquals(3, ((ListView) activity.findViewById(R.id.list_code_detail)).getChildCount());
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Reverse of insertion order: row 0 is the last add, the tel: code.
        int[][] expected = {{R.drawable.icon_tel, R.string.code_name_tel},
                {R.drawable.icon_url, R.string.code_name_url}, {R.drawable.icon_text, R.string.code_name_text}};
        // The tel row shows the number without its "tel:" scheme.
        String[] contents = {"0312345678", "http://example.com/", "just some text"};
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            assertTrue(shows(((ImageView) row.findViewById(R.id.code_icon)).getDrawable(), expected[i][0]));
            assertEquals(activity.getString(expected[i][1]), text(row, R.id.code_name));
            assertEquals(today, text(row, R.id.date_created));
            assertEquals(contents[i], text(row, R.id.code_content));
            assertTrue(shows(row.findViewById(R.id.favorite_button).getBackground(), R.drawable.icon_star_off));
        }
        // With rows present, the edit button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachheader_imgbtn_rightheader).getVisibility());
    }

    @Test
    public void past30RowsOldestNonFavouritesAreTrimmedFromListAndDatabase() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // 33 rows is three over the 30 the screen keeps.
        for (int i = 0; i < 33; i++) {
            ids.add(add("row " + i));
        }
        // With ids[0] a favourite, the three trimmed are ids[1] to ids[3]; ids[4] to ids[32] plus
        // ids[0] make 30, and ids[0] stays last as the oldest.
        db.updateFavoriteState(ids.get(0), 1); // the oldest is a favourite and stays
        HistoryActivity activity = open();

        assertEquals(30, ((ListView) activity.findViewById(R.id.list_code_detail)).getAdapter().getCount());
        List<Integer> stored = storedIds();
        assertEquals(30, stored.size());
        assertEquals(ids.get(32), stored.get(0));
        assertEquals(ids.get(0), stored.get(29));
        for (int i = 1; i <= 3; i++) {
            assertFalse(stored.contains(ids.get(i)));
        }
    }

    @Test
    public void editButtonSwitchesModeAndDeleteRemovesRowAndRecord() throws Exception {
        int older = add("first");
        int newer = add("second");
        HistoryActivity activity = open();
        Button edit = activity.findViewById(R.id.attachheader_imgbtn_rightheader);

        // One tap enters edit mode: the text becomes finish and each row swaps its star for a
        // delete icon.
        edit.performClick();
        idle(0);
        assertEquals(activity.getString(R.string.button_text_finish), edit.getText().toString());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.favorite_button).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.icon_delete).getVisibility());
        // A row tap in edit mode must start no reader.
        row(activity, 0).findViewById(R.id.code_content_layout).performClick();
        assertNull("rows open nothing while editing", shadowOf(activity).getNextStartedActivity());

        // Delete the second row: its record goes at once, the row after the fade.
        row(activity, 1).findViewById(R.id.icon_delete).performClick();
        // Tapping the delete icon reveals this row's own delete button.
        View delete = row(activity, 1).findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The record is already gone before any idling; only the row waits for the fade.
        assertNull(db.getItem(older));
        idle(400);
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_code_detail)).getChildCount());
        assertEquals("second", text(row(activity, 0), R.id.code_content));
        assertNotNull(db.getItem(newer));

        // A second tap leaves edit mode and brings the stars back.
        edit.performClick();
        idle(0);
        assertEquals(activity.getString(R.string.button_text_edit), edit.getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.favorite_button).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.icon_delete).getVisibility());
    }

    @Test
    public void twoDeletesWithinTheFadeRemoveTheirOwnRows() throws Exception {
        int older = add("first");
        add("second");
        add("third");
        HistoryActivity activity = open();
        activity.findViewById(R.id.attachheader_imgbtn_rightheader).performClick();
        idle(0);
        // Both deletes land before the fade, so index 0 is "third" and index 1 is still "second";
        // each delete must drop its own row, leaving "first".
        for (int i = 0; i < 2; i++) {
            row(activity, i).findViewById(R.id.icon_delete).performClick();
            row(activity, i).findViewById(R.id.button_delete).performClick();
        }
        idle(400);
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_code_detail)).getChildCount());
        assertEquals("first", text(row(activity, 0), R.id.code_content));
        assertEquals(List.of(older), storedIds());
    }

    @Test
    public void refreshedRowsFollowTheModeAndTheNewList() throws Exception {
        add("first");
        HistoryActivity activity = open();
        activity.findViewById(R.id.attachheader_imgbtn_rightheader).performClick();
        idle(0);
        ListItemRowAdapter adapter = (ListItemRowAdapter) ((ListView) activity.findViewById(R.id.list_code_detail)).getAdapter();
        // The flag is cleared directly rather than through the button, so the refreshed rows must
        // follow the adapter's flag alone.
        adapter.mIsEdit = false;
        add("second");
        // The new list reuses row views made in edit mode; row 0 must show its star again, not a
        // delete icon.
        adapter.refreshList(db.buildHistoryItems());
        idle(0);

        assertEquals(2, ((ListView) activity.findViewById(R.id.list_code_detail)).getChildCount());
        assertEquals("second", text(row(activity, 0), R.id.code_content));
        assertEquals("the recycled row shows its star again", View.VISIBLE,
                row(activity, 0).findViewById(R.id.favorite_button).getVisibility());
    }

    @Test
    public void noRowsHidesEditButtonAndItsClickShowsNoDataDialog() throws Exception {
        HistoryActivity activity = open();
        Button edit = activity.findViewById(R.id.attachheader_imgbtn_rightheader);
        // With no rows the button is INVISIBLE, yet performClick still runs its listener, which
        // shows the no-data dialog and keeps the edit text.
        assertEquals(View.INVISIBLE, edit.getVisibility());
        edit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_data_to_edit), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.button_text_edit), edit.getText().toString());

        // Deleting the last row hides the button too.
        int id = add("only");
        // A new screen is opened so that it loads the added row.
        activity = open();
        edit = activity.findViewById(R.id.attachheader_imgbtn_rightheader);
        edit.performClick();
        idle(0);
        row(activity, 0).findViewById(R.id.icon_delete).performClick();
        row(activity, 0).findViewById(R.id.button_delete).performClick();
        idle(400);
        assertNull(db.getItem(id));
        // Removing the last row hides the button again.
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    @Test
    public void starTogglesFavouriteAndItStaysAfterReopening() throws Exception {
        int id = add("keep me");
        HistoryActivity activity = open();
        row(activity, 0).findViewById(R.id.favorite_button).performClick();
        // The star writes the favourite state to the database at once.
        assertTrue(db.getItem(id).isFavorites());

        // Reopening reads the stored state back, so the star shows on.
        activity = open();
        View star = row(activity, 0).findViewById(R.id.favorite_button);
        assertTrue(shows(star.getBackground(), R.drawable.icon_star_on));
        star.performClick();
        assertFalse(db.getItem(id).isFavorites());
        assertTrue(shows(star.getBackground(), R.drawable.icon_star_off));
    }

    @Test
    public void atFavouriteLimitOneMoreShowsDialogAndStoresNothing() throws Exception {
        // Ten stored favourites reach the limit, so starring an eleventh is refused.
        for (int i = 0; i < 10; i++) {
            db.updateFavoriteState(add("fav " + i), 1);
        }
        // The newest row, so it is row 0.
        int id = add("one more");
        HistoryActivity activity = open();
        View star = row(activity, 0).findViewById(R.id.favorite_button);
        star.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.limit_favorite), shadowOf(dialog).getMessage().toString());
        assertFalse(db.getItem(id).isFavorites());
        // The refused row keeps both its stored state and its star off.
        assertTrue(shows(star.getBackground(), R.drawable.icon_star_off));
    }

    @Test
    public void tappingRowOpensReaderOfItsTypeWithItsId() throws Exception {
        // The mail row is added later, so it is row 0 and the url row is row 1.
        int url = add("http://example.com/");
        int mail = add("mailto:someone@example.com");
        HistoryActivity activity = open();

        row(activity, 0).findViewById(R.id.code_content_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailAddressReaderActivity.class.getName(), intent.getComponent().getClassName());
        // The row's database id and a from_history flag travel as extras.
        assertEquals(mail, intent.getIntExtra("id", -1));
        assertTrue(intent.getBooleanExtra("from_history", false));

        row(activity, 1).findViewById(R.id.code_content_layout).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getIntExtra("id", -1));
    }

    @Test
    public void openedFromScanScreenBackReturnsToIt() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        View tab = capture.findViewById(R.id.attacktabbar_btn_5);
        // A down then up touch at (1, 1) stands for a tap on the history tab.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent toHistory = shadowOf(capture).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), toHistory.getComponent().getClassName());

        // Built with the tab's intent, so the screen knows it was opened from the scan screen.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
        // Back must restart the scan screen with CLEAR_TOP and finish this one.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // A fresh instance checks that the left header button does the same.
        activity = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
        activity.findViewById(R.id.attachheader_imgbtn_leftheader).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
