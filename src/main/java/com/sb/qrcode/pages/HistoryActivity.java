/*
 * Shows the saved scan history in a list, lets the user switch the list into an edit mode, and
 * returns to the capture screen on back. onCreate builds the header and tab bar, then starts
 * GetDataFromHistory. That task loads items from HistoryDB off the main thread and trims
 * non-favourite items beyond 30. Back on the main thread it installs a ListItemRowAdapter and
 * shows or hides the right header button. That button's listener flips isNotEditing and the
 * adapter's mIsEdit together, and the static mNotifyHandler hides the button when it receives what
 * == 1.
 */
package com.sb.qrcode.pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sb.qrcode.R;
import com.sb.qrcode.adapter.ListItemRowAdapter;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.view.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.privonia.gnadsdk.banner.GNAdView;

public class HistoryActivity extends BasePage {
    /**
     * Cap on kept history entries; favourites are never removed to meet it, so the list can stay
     * above 30 when there are not enough non-favourites.
     */
    private final int LIMIT_NUMBER_ITEM = 30;

    HistoryDB historyDB;
    ExpandableListView listView;
    /**
     * True while the list is in normal mode; the right header button toggles it alongside the
     * adapter's mIsEdit.
     */
    protected boolean isNotEditing = true;
    private GNAdView adView;


    /**
     * Goes back to CaptureActivity. CLEAR_TOP drops activities stacked above an existing capture
     * screen in the task, and NO_HISTORY keeps the launched screen out of the back stack once it
     * is left. This page is finished after the slide-right transition.
     */
    private void finishTask() {
        Intent intent = new Intent(HistoryActivity.this, CaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    protected List<HistoryItem> historyItems;
    protected View placeholderView = null;
    private ListItemRowAdapter adapter = null;

    @Override
    protected void cleanupViews() {
        // Empties and drops the history list before the base cleanup; the null check covers a list
        // that was never loaded or was already dropped.
        if (null != historyItems) {
            historyItems.clear();
            historyItems = null;
        }
        super.cleanupViews();
    }

    /**
     * Initialize data for list view
     */
    public void initData() {
        // Builds an adapter over the current list with edit mode off, the same setup onPostExecute
        // performs after loading.
        int layoutResource = getLayoutResource(R.array.list_view_item_layout);
        adapter = new ListItemRowAdapter(this, layoutResource, historyItems);
        adapter.mIsEdit = false;
        listView.setAdapter(adapter);
    }

    /**
     * Remove num records if num records > LIMIT_NUMBER_ITEM
     */
    public void limitTotalNumberItems() {
        int totalItem = historyItems.size();
        if (totalItem <= LIMIT_NUMBER_ITEM)
            return;
        // Removes items from the end of the list toward the start, skipping favourites, until the
        // excess is gone or the list runs out. Example: 35 items whose last two are favourites
        // give numItemsRemove 5. Indices 34 and 33 are kept, 32 down to 28 are removed, and the
        // loop stops when the count reaches 0.
        int numItemsRemove = totalItem - LIMIT_NUMBER_ITEM;
        ArrayList<String> itemsRemove = new ArrayList<>();
        for (int i = totalItem - 1; i >= 0; i--) {
            HistoryItem item = historyItems.get(i);
            if (!item.isFavorites()) {
                // Ids go to the database as decimal strings; walking backward means each removal
                // leaves the indices still to visit unshifted.
                itemsRemove.add(String.format("%d", item.getId()));
                historyItems.remove(i);
                numItemsRemove--;
            }
            if (numItemsRemove == 0)
                break;
        }
        // Opens a database helper if none exists, so the delete can run even when the field was
        // not set by onCreate.
        if (historyDB == null) {
            historyDB = new HistoryDB(getApplicationContext());
        }
        historyDB.deleteMultipleItems(itemsRemove);
    }

    /***
     * Override back key
     */
    @Override
    public void onBackPressed() {
        finishTask();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        setContentView(getLayoutResource(R.array.history_layout));
        initViewComponents();
        adView = addGNAD(this);
        setupHeader(true, 1, 1, getString(R.string.button_text_edit), getString(R.string.title_history));
        historyDB = new HistoryDB(this);
        historyItems = new ArrayList<>();
        listView = findViewById(R.id.list_code_detail);
        // Starts the background load; AsyncTask.execute must be called on the main thread, which
        // runOnUiThread provides.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GetDataFromHistory().execute();
            }
        });
        setOnButtonEditClick();
        setupTabBar(false, false);
        // Static, so it can be reached without a reference to this activity. A message with what
        // == 1 hides the edit button, and the null check covers a header button that was never set
        // up.
        mNotifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Hide the edit button when the list reports it has no more items to edit
                if (msg.what == 1) {
                    if (null != rightHeaderButton)
                        rightHeaderButton.setVisibility(View.INVISIBLE);
                }
                super.handleMessage(msg);
            }
        };
        /***Firebase analytics**/
        //Get FirebaseAnalytics instance
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "History", "History");
    }

    public static Handler mNotifyHandler;

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.stopAdLoop();
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.startAdLoop();
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listenNetWorkAdjust();
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_HISTORY");
        Adjust.trackEvent(adjustEvent);
    }

    class GetDataFromHistory extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Replaces the list created in onCreate with the database result. Returning false for
            // null or empty makes onPostExecute hide the edit button.
            historyItems = historyDB.buildHistoryItems();
            if (null == historyItems || historyItems.isEmpty())
                return false;
            /**
             * Add this code to limit number of history items.
             */
            limitTotalNumberItems();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses the loading dialog shown in onPreExecute before the adapter is swapped.
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // On success the edit button is shown and a fresh adapter in non-edit mode is bound to
            // the loaded list; otherwise the edit button stays hidden.
            if (result) {
                rightHeaderButton.setVisibility(View.VISIBLE);
                adapter = new ListItemRowAdapter(HistoryActivity.this, getLayoutResource(R.array.list_view_item_layout), historyItems);
                adapter.mIsEdit = false;
                listView.setAdapter(adapter);
            } else {
                rightHeaderButton.setVisibility(View.INVISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            //progressDialog show here
            progressDialog = new ProgressDialog(HistoryActivity.this);
            // Not cancelable, so the user waits for the load to finish before interacting.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.info_loading));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    public void setOnButtonEditClick() {
        leftHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTask();
            }
        });
        rightHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode. Entering needs a non-empty list; otherwise a dialog says
                // there is nothing to edit and the mode stays unchanged. Both branches return
                // early when mIsEdit already matches the target state, which skips the refresh
                // below.
                ListItemRowAdapter listAdapter = ((ListItemRowAdapter) listView.getAdapter());
                if (isNotEditing) {
                    if ((historyItems == null) || historyItems.isEmpty()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HistoryActivity.this);
                        dialogBuilder.setMessage(getString(R.string.no_data_to_edit));
                        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        return;
                    }
                    isNotEditing = false;
                    rightHeaderButton.setText(getString(R.string.button_text_finish));
                    if (listAdapter.mIsEdit) {
                        return;
                    }
                    listAdapter.mIsEdit = true;
                } else {
                    isNotEditing = true;
                    if (!listAdapter.mIsEdit) return;
                    listAdapter.mIsEdit = false;
                    rightHeaderButton.setText(getString(R.string.button_text_edit));
                }
                // Notifying and then rebinding the same adapter redraws the rows so they pick up
                // the new mIsEdit value.
                listAdapter.notifyDataSetChanged();
                listView.setAdapter(listAdapter);
            }
        });
    }


}
