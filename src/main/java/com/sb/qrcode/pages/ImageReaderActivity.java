/*
 * Displays an image, loaded with Glide from a URL passed in the launch extras, under a header
 * whose left button goes back and whose right button opens the matching reader screen. onCreate
 * reads the extras and wires the header. onResume checks storage permission and loads the image
 * only once it is granted, either directly or through onRequestPermissionsResult. Sharing requires
 * contacts permission and hands the content, id and URL to ShareInfoActivity. The ad loop and the
 * Adjust session follow onResume and onPause.
 */
package com.sb.qrcode.pages;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.RequestCode;

import jp.co.privonia.gnadsdk.banner.GNAdView;

public class ImageReaderActivity extends BasePage implements View.OnClickListener {
    private ImageView imgDisplay;
    /**
     * Set from the from_history extra; decides whether back goes to HistoryActivity or
     * CaptureActivity and is passed on to the reader screen.
     */
    private boolean isCalledFromHistory;
    /**
     * Record id from the extras, -1 when the key is absent; forwarded to the reader and share
     * screens.
     */
    private int id;
    /**
     * Name of the screen that opened this one, such as text_reader; it selects the target of the
     * right header button, and an empty value leads to CaptureActivity.
     */
    private String from = "";
    private String url;
    /**
     * Starts empty and has the content extra appended once in onCreate.
     */
    private String sContent = "";
    private GNAdView adView;

    /**
     * back to capture or history activity
     */
    private void backToMain() {
        // Picks the back target from isCalledFromHistory, then finishes this screen after the
        // slide-right transition.
        Intent intent = new Intent();
        if (isCalledFromHistory) {
            intent.setClass(ImageReaderActivity.this, HistoryActivity.class);
        } else {
            intent.setClass(ImageReaderActivity.this, CaptureActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void flashShareButton() {
        super.flashShareButton();
        // Sharing needs contacts access. When a rationale is advised, a dialog sends the user to
        // this app's settings page. Otherwise the permission is requested, and
        // onRequestPermissionsResult opens the share screen on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                showDialog(this, this.getResources().getString(R.string.allow_contact), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", ImageReaderActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        ImageReaderActivity.this.startActivity(intent);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
            }
        } else {
            // With the permission held, the share screen gets the content, id and image URL, with
            // attach_image set to true.
            Intent intent = new Intent(this, ShareInfoActivity.class);
            intent.putExtra("from_activity", "image_reader");
            intent.putExtra("content", sContent);
            intent.putExtra("id", id);
            intent.putExtra("attach_image", true);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    public void initView() {
        imgDisplay = findViewById(R.id.imgDisplay);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
    }

    public void loadData() {
        // Glide's error drawable covers load failures. The catch covers exceptions thrown while
        // the request is built, showing the same placeholder and logging the message.
        try {
            Glide.with(ImageReaderActivity.this)
                    .asBitmap()
                    .load(url)
                    .error(R.drawable.noimage)
                    .into(imgDisplay);
        } catch (Exception e) {
            imgDisplay.setImageResource(R.drawable.noimage);
            Log.e("NoImage", "" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    @Override
    public void onClick(View view) {
        // The right button maps the from extra to a reader screen; any unmatched value, including
        // the empty default, falls back to CaptureActivity. The id and history flag are passed
        // along either way.
        switch (view.getId()) {
            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                Intent intent;
                if (from.equals("text_reader")) {
                    intent = new Intent(this, TextReaderActivity.class);
                } else if (from.equals("url_reader")) {
                    intent = new Intent(this, URLReaderActivity.class);
                } else if (from.equals("sms_reader")) {
                    intent = new Intent(this, SMSReaderActivity.class);
                } else if (from.equals("tel_reader")) {
                    intent = new Intent(this, TelReaderActivity.class);
                } else if (from.equals("geo_reader")) {
                    intent = new Intent(this, GeoReaderActivity.class);
                } else if (from.equals("email_reader")) {
                    intent = new Intent(this, EmailAddressReaderActivity.class);
                } else if (from.equals("addressbook_reader")) {
                    intent = new Intent(this, AddressBookReaderActivity.class);
                } else {
                    intent = new Intent(this, CaptureActivity.class);
                }
                intent.putExtra("id", id);
                intent.putExtra("from_history", isCalledFromHistory);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResource = getLayoutResource(R.array.detail_qrcode_image_layout);
        setContentView(layoutResource);
        initViewComponents();
        adView = addGNAD(this);
        // Without extras, id stays 0, from stays empty, url stays null and the default image title
        // is used.
        Bundle bundle = getIntent().getExtras();
        String title = getString(R.string.title_image);
        if (null != bundle) {
            // -1 marks a missing id when extras exist.
            id = bundle.getInt("id", -1);
            from = bundle.getString("from", "");
            url = bundle.getString("image");
            isCalledFromHistory = bundle.getBoolean("from_history", false);
            title = bundle.getString("title", title);
            sContent += bundle.getString("content", "");
        }
        setupHeader(true, 1, 1, getString(R.string.button_text_detail), title);
        initView();
        setupTabBar(false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view reference after the base teardown.
        imgDisplay = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.stopAdLoop();
        Adjust.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Acts only when the first result is a grant. The contacts code repeats the share launch
        // from flashShareButton, and the storage code loads the image that onResume skipped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                Intent intent = new Intent(this, ShareInfoActivity.class);
                intent.putExtra("from_activity", "image_reader");
                intent.putExtra("content", sContent);
                intent.putExtra("id", id);
                intent.putExtra("attach_image", true);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                loadData();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image is loaded only with storage permission. Without it, either the settings dialog
        // is shown or the permission is requested. The early return then skips starting the ad
        // loop and resuming Adjust for this pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(this, this.getResources().getString(R.string.allow_storage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", ImageReaderActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        ImageReaderActivity.this.startActivity(intent);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);
            }
            return;
        } else {
            loadData();
        }
        if (adView != null) adView.startAdLoop();
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listenNetWorkAdjust();
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_IMAGE");
        Adjust.trackEvent(adjustEvent);
    }

}
