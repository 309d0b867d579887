/*
 * Binds a list of history entries to rows and handles each row's taps. For every row, getCode
 * classifies the stored result through ResultHandlerFactory and leaves an icon and a label in two
 * fields, which getView reads right after, so the two calls must stay paired. Outside edit mode, a
 * tap on the content opens the matching reader screen and the star toggles a favourite, with new
 * favourites blocked once ten are marked. In edit mode the star gives way to an icon that slides
 * out a delete button, and the adapter tracks which row is open. Deleting removes the database row
 * and the image file at once, and removes the list item after a fade.
 */
package com.sb.qrcode.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.pages.AddressBookReaderActivity;
import com.sb.qrcode.pages.EmailAddressReaderActivity;
import com.sb.qrcode.pages.GeoReaderActivity;
import com.sb.qrcode.pages.HistoryActivity;
import com.sb.qrcode.pages.SMSReaderActivity;
import com.sb.qrcode.pages.TelReaderActivity;
import com.sb.qrcode.pages.TextReaderActivity;
import com.sb.qrcode.pages.URLReaderActivity;
import com.sb.qrcode.result.ResultHandler;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.Tools;

import java.io.File;
import java.util.List;

public class ListItemRowAdapter extends ArrayAdapter<HistoryItem> {
    private static final String TAG = "Image_Reader_Activity";
    /**
     * Scratch output of getCode for the row being bound; getView reads it immediately after the
     * call.
     */
    private String mCodeName;
    private int mIconCodeTypeRes;
    /**
     * The list actually displayed. refreshList swaps this reference without touching the list
     * given to the ArrayAdapter constructor, which is why getCount and every listener read from
     * this field.
     */
    private List<HistoryItem> mListViewData;
    private int mLayoutResourceId;
    private Activity mActivity;
    /**
     * Edit-mode flag set from outside the adapter. getView reads it on each bind, so a change
     * appears only after the rows are redrawn.
     */
    public boolean mIsEdit = false;
    /**
     * Row view whose delete icon was tapped last; the delete handler resets it to null.
     */
    protected View expandedRowView = null;
    boolean deleteExpanded = true;
    /**
     * Position of the row tracked in expandedRowView; -1 means no row is tracked.
     */
    private int mOldPos = -1;
    /**
     * One builder is shared by all rows; each show() creates a new dialog from its current message
     * and button.
     */
    AlertDialog.Builder alertDialogBuilder = null;

    public ListItemRowAdapter(Activity activity, int layoutResourceId, List<HistoryItem> listViewData) {
        super(activity, layoutResourceId, listViewData);
        mLayoutResourceId = layoutResourceId;
        mListViewData = listViewData;
        mActivity = activity;
        alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.create();
    }

    /**
     * Picks the reader activity from the result's type and falls back to the text reader for any
     * other type. It passes the history id and from_history set to true. If the factory returns no
     * handler, nothing opens.
     */
    public void displayHistoryItemDetail(HistoryItem res) {
        Intent intent;
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mActivity, res.getResult());
        if (resultHandler == null) {
            return;
        }
        switch (resultHandler.getType()) {
            case EMAIL_ADDRESS:
                intent = new Intent(mActivity, EmailAddressReaderActivity.class);
                break;
            case TEL:
                intent = new Intent(mActivity, TelReaderActivity.class);
                break;
            case SMS:
                intent = new Intent(mActivity, SMSReaderActivity.class);
                break;
            case URI:
                intent = new Intent(mActivity, URLReaderActivity.class);
                break;
            case ADDRESSBOOK:
                intent = new Intent(mActivity, AddressBookReaderActivity.class);
                break;
            case GEO:
                intent = new Intent(mActivity, GeoReaderActivity.class);
                break;
            default:
                intent = new Intent(mActivity, TextReaderActivity.class);
                break;
        }
        intent.putExtra("id",res.getId());
        intent.putExtra("from_history", true);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sets mIconCodeTypeRes and mCodeName for one item by its result type, defaulting to the text
     * icon and name. On a null item or a null handler it returns early, and both fields keep
     * whatever the previous call left in them.
     */
    public void getCode(HistoryItem res) {
        if (res == null)
            return;

        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mActivity, res.getResult());

        if (resultHandler == null)
            return;

        switch (resultHandler.getType()) {
            case EMAIL_ADDRESS:
                mIconCodeTypeRes = R.drawable.icon_mail;
                mCodeName = mActivity.getString(R.string.code_name_email);
                break;
            case TEL:
                mIconCodeTypeRes = R.drawable.icon_tel;
                mCodeName = mActivity.getString(R.string.code_name_tel);
                break;
            case SMS:
                mIconCodeTypeRes = R.drawable.icon_sms;
                mCodeName = mActivity.getString(R.string.code_name_sms);
                break;
            case URI:
                mIconCodeTypeRes = R.drawable.icon_url;
                mCodeName = mActivity.getString(R.string.code_name_url);
                break;
            case ADDRESSBOOK:
                mIconCodeTypeRes = R.drawable.icon_contact;
                mCodeName = mActivity.getString(R.string.code_name_address);
                break;
            case GEO:
                mIconCodeTypeRes = R.drawable.icon_point;
                mCodeName = mActivity.getString(R.string.code_name_point);
                break;
            default:
                mIconCodeTypeRes = R.drawable.icon_text;
                mCodeName = mActivity.getString(R.string.code_name_text);
                break;
        }
    }

    public String getCodeName() {
        return mCodeName;
    }

    public int getIconCodeRes() {
        return mIconCodeTypeRes;
    }

    /**
     * Reuses the recycled view's holder when there is one, then fills it from the item at
     * position. The holder must be stored as the view's tag before setOnClickEventForButtons runs,
     * because that method reads it back. Listeners are attached again on every bind so they
     * capture the current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        ListItemRowHolder dbHolder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            rowView = layoutInflater.inflate(mLayoutResourceId, parent, false);
            dbHolder = new ListItemRowHolder();
            dbHolder.imgCodeTypeIcon = rowView.findViewById(R.id.code_icon);
            dbHolder.txtCodeName = rowView.findViewById(R.id.code_name);
            dbHolder.txtDateCreated = rowView.findViewById(R.id.date_created);
            dbHolder.txtCodeContent = rowView.findViewById(R.id.code_content);
            dbHolder.btnFavorite = rowView.findViewById(R.id.favorite_button);
            dbHolder.btnDelete = rowView.findViewById(R.id.button_delete);
            dbHolder.imgIconDelete = rowView.findViewById(R.id.icon_delete);
            rowView.setTag(dbHolder);
        } else {
            rowView = convertView;
            dbHolder = (ListItemRowHolder) rowView.getTag();
        }

        final HistoryItem itemData = mListViewData.get(position);
        // getCode must run before the two lines below, which read the fields it sets.
        getCode(itemData);

        dbHolder.imgCodeTypeIcon.setImageResource(mIconCodeTypeRes);
        dbHolder.txtCodeName.setText(mCodeName);
        dbHolder.txtDateCreated.setText(itemData.getDateCreatedInString());
        dbHolder.txtCodeContent.setText(itemData.getDisplay());


        if (itemData.isFavorites()) {
            dbHolder.btnFavorite.setBackgroundResource(R.drawable.icon_star_on);
        } else {
            dbHolder.btnFavorite.setBackgroundResource(R.drawable.icon_star_off);
        }

        dbHolder.btnDelete.setText(mActivity.getString(R.string.button_delete));
        dbHolder.imgIconDelete.setBackgroundResource(R.drawable.delete);
        // The buttons are made non-focusable so they don't take focus away from the list row.
        dbHolder.btnDelete.setFocusable(false);
        dbHolder.btnDelete.setFocusableInTouchMode(false);
        dbHolder.btnFavorite.setFocusable(false);
        dbHolder.btnFavorite.setFocusableInTouchMode(false);

        // Edit mode puts the delete icon where the star was.
        if (!mIsEdit) {
            dbHolder.imgIconDelete.setVisibility(View.GONE);
            dbHolder.btnFavorite.setVisibility(View.VISIBLE);
        } else {
            dbHolder.btnFavorite.setVisibility(View.GONE);
            dbHolder.imgIconDelete.setVisibility(View.VISIBLE);
        }

        // Every rebind starts with the delete button hidden and its icon unturned, whatever state
        // the recycled view was in; if it was the open row, that row now counts as closed.
        dbHolder.btnDelete.setVisibility(View.GONE);
        dbHolder.imgIconDelete.clearAnimation();
        if (rowView == expandedRowView)
            deleteExpanded = false;
        setOnClickEventForButtons(rowView, position);
        return rowView;
    }

    /**
     * Counts favourites across the whole displayed list and returns true when the count is exactly
     * ten. Example: with ten starred entries, starring an eleventh is refused.
     */
    public boolean isMaximumFavoriteItems() {
        int count = 0;

        for (HistoryItem item : mListViewData) {
            if (item.isFavorites()) {
                count++;
            }
        }

        return count == 10;
    }

    /**
     * Swaps in a new list and redraws. Listeners look up mListViewData when tapped, so after a
     * swap they read from the new list.
     */
    public void refreshList(List<HistoryItem> list) {
        mListViewData = list;
        notifyDataSetChanged();
    }

    /**
     * Follows the swapped list rather than the one given to ArrayAdapter, so the row count matches
     * the list that getView indexes.
     */
    @Override
    public int getCount() {
        return mListViewData.size();
    }

    public void setCodeName(String codeName) {
        mCodeName = codeName;
    }

    public void setIconCodeRes(int iconRes) {
        mIconCodeTypeRes = iconRes;
    }

    /**
     * Attaches the content, star, delete-icon and delete-button listeners for one row. The
     * position is fixed at bind time, and each listener looks up its item by that position when
     * tapped.
     */
    public void setOnClickEventForButtons(View rowView, final int position) {
        View codeContentLayout = rowView.findViewById(R.id.code_content_layout);
        final ListItemRowHolder holder = (ListItemRowHolder) rowView.getTag();
        codeContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryItem item = mListViewData.get(position);
                if (item == null) {
                    return;
                }
                // In edit mode a tap on the content does nothing.
                if (!mIsEdit) {
                    displayHistoryItemDetail(item);
                }
            }
        });

        holder.btnFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isProcessDB stays true except when the cap refuses a new favourite;
                // favoriteValue is 1 for marking and 0 for unmarking.
                boolean isProcessDB = true;
                int favoriteValue = 0;

                // Only adding a favourite is checked against the cap; removing one is always
                // allowed.
                if (!mListViewData.get(position).isFavorites()) {

                    if (isMaximumFavoriteItems()) {
                        alertDialogBuilder.setMessage(mActivity.getString(R.string.limit_favorite));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialogBuilder.show();

                        isProcessDB = false;
                    } else {
                        holder.btnFavorite.setBackgroundResource(R.drawable.icon_star_on);
                        mListViewData.get(position).setFavorites(true);
                        favoriteValue = 1;
                    }
                } else {
                    holder.btnFavorite.setBackgroundResource(R.drawable.icon_star_off);
                    mListViewData.get(position).setFavorites(false);
                }

                // The star and the in-memory flag change first, then the same state is written to
                // the database by the item's id.
                if (isProcessDB) {
                    HistoryDB db = new HistoryDB(mActivity);
                    db.updateFavoriteState(mListViewData.get(position).getId(), favoriteValue);
                }
            }
        });

        // mOldPos and expandedRowView remember the row whose icon was tapped last. deleteExpanded
        // is true while that row's delete button is showing. The icon turns to -90 degrees when
        // the button opens and back to 0 when it closes, and fillAfter keeps the final angle.
        holder.imgIconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RotateAnimation rotateAnim;
                if (mIsEdit) {
                    Animation anim_right_to_left = AnimationUtils.loadAnimation(mActivity,
                            R.anim.translate_button_right_to_left);

                    Animation anim_left_to_right = AnimationUtils.loadAnimation(mActivity,
                            R.anim.translate_button_left_to_right);

                    // Example: with row 1 open, tapping row 3's icon takes this branch. It turns
                    // row 1's icon back, hides its button, then opens row 3 and leaves mOldPos at
                    // 3. Tapping row 3 again takes the else branch and closes it.
                    if (mOldPos != position) {
                        if (expandedRowView != null && deleteExpanded) {
                            ListItemRowHolder expandedHolder;
                            expandedHolder = (ListItemRowHolder) expandedRowView.getTag();
                            rotateAnim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f);
                            rotateAnim.setDuration(300);
                            rotateAnim.setFillAfter(true);
                            expandedHolder.imgIconDelete.startAnimation(rotateAnim);
                            expandedHolder.btnDelete.startAnimation(anim_left_to_right);
                            expandedHolder.btnDelete.setVisibility(View.GONE);
                        }

                        rotateAnim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f);
                        rotateAnim.setDuration(300);
                        rotateAnim.setFillAfter(true);
                        rotateAnim.setStartTime(0);
                        holder.imgIconDelete.startAnimation(rotateAnim);
                        deleteExpanded = true;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        holder.btnDelete.startAnimation(anim_right_to_left);
                    } else {
                        // The same row was tapped again, so the button toggles and deleteExpanded
                        // flips to match it.
                        if (deleteExpanded) {
                            rotateAnim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            holder.btnDelete.clearAnimation();
                            holder.btnDelete.startAnimation(anim_left_to_right);
                            holder.btnDelete.setVisibility(View.GONE);
                        } else {
                            rotateAnim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            holder.btnDelete.setVisibility(View.VISIBLE);
                            holder.btnDelete.startAnimation(anim_right_to_left);
                        }
                        rotateAnim.setDuration(300);
                        rotateAnim.setFillAfter(true);
                        rotateAnim.setStartTime(0);
                        holder.imgIconDelete.startAnimation(rotateAnim);
                        deleteExpanded = !deleteExpanded;
                    }
                    // This is recorded even when the tap closed the row, so the next tap on the
                    // same row goes to the else branch and reopens it.
                    mOldPos = position;
                    expandedRowView = rowView;
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final HistoryItem item = mListViewData.get(position);
                if (item == null) {
                    return;
                }
                final int id = item.getId();
                // Clears the open-row tracking first, so the next icon tap on any row starts
                // fresh.
                expandedRowView = null;
                mOldPos = -1;
                deleteExpanded = false;

                // The row fades to 10% over 300 ms. Its item is removed from the list only when the
                // fade ends.
                Animation animation = new AlphaAnimation(1.0f, 0.10f);
                animation.setFillAfter(false);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.imgIconDelete.clearAnimation();
                        holder.btnDelete.clearAnimation();
                        // Removal is by the item object, not by position. When the list becomes
                        // empty, message 1 goes to HistoryActivity's handler before the redraw.
                        mListViewData.remove(item);
                        if (mListViewData.size() == 0)
                            HistoryActivity.mNotifyHandler.sendEmptyMessage(1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rowView.startAnimation(animation);
                // The image file is deleted only when Tools.checkSDCard() returns true and the
                // item has a path; a failed delete or an exception is only logged.
                if (Tools.checkSDCard()) {
                    String toDeleteImgUrl = item.getUrl();
                    if (toDeleteImgUrl != null) {
                        try {
                            if (!(new File(toDeleteImgUrl)).delete())
                                Log.v(TAG, "Cannot delete image file at url");
                        } catch (Exception ex) {
                            Log.v(TAG, "Delete File Exception");
                        }
                    }
                }

                // The database row is deleted right away, before the fade ends and the item leaves
                // the list.
                HistoryDB db = new HistoryDB(mActivity);
                db.delete(id);
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    class ListItemRowHolder {
        private ImageView imgCodeTypeIcon;
        private ImageView imgIconDelete;
        private TextView txtCodeName;
        private TextView txtDateCreated;
        private TextView txtCodeContent;
        private ImageButton btnFavorite;
        private Button btnDelete;
    }
}
