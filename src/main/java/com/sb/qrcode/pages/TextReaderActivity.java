/*
 * Shows the text of a stored scan-history record with web addresses, emails and phone numbers made
 * tappable, and offers share and image actions from the header. onCreate reads the "id" and
 * "from_history" extras, inflates the layout, adds a banner ad view and then loads the record into
 * etContent. Sharing needs READ_CONTACTS and the image screen needs WRITE_EXTERNAL_STORAGE. Each
 * checks the grant and either opens this app's settings when a rationale is due or requests the
 * permission; onRequestPermissionsResult finishes the action for the matching request code. Both
 * forward the displayed text as "content", and back navigation returns to the capture screen or
 * the history list.
 */
package com.sb.qrcode.pages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.utils.RequestCode;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

public class TextReaderActivity extends BasePage implements View.OnClickListener {

    private TextView etContent;
    /**
     * Record id from the "id" extra; -1 makes loadData skip the lookup and leaves the text empty.
     */
    private int id;
    private HistoryItem historyItem;
    private GNAdView adView;
    /**
     * When true, backToMain goes to HistoryActivity instead of CaptureActivity; it is also
     * forwarded to the image screen.
     */
    private boolean isCalledFromHistory = false;

    private HistoryDB db;
    private static String APP_ID = "1033362";

    //GNAd添加用static函数化 activity 继承版本
    public static GNAdView addGNAD(Activity activity) {
        GNAdView adView = new GNAdView(activity, GNAdSize.W300H250, GNTouchType.TAP_AND_FLICK);
        adView.setAppId(APP_ID);
        LinearLayout layout = activity.findViewById(R.id.layoutGNAD320x250);
        layout.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return adView;
    }

    @Override
    protected void cleanupViews() {
        etContent = null;
        historyItem = null;
        db = null;
        super.cleanupViews();
    }

    /**
     * Must follow initViewComponents because it wires the inherited header buttons.
     */
    public void initView() {
        etContent = findViewById(R.id.etContent);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
    }

    /**
     * Reuses an existing HistoryDB. When id is not -1, it loads the record and shows its display
     * text, then turns matching spans into links.
     */
    public void loadData() {
        if (db == null) {
            db = new HistoryDB(this);
        }
        if (id != -1) {
            historyItem = db.getItem(id);
            etContent.setText(historyItem.getDisplay());
            // The ALL pass links web, email and phone matches. The second pass uses Patterns.PHONE
            // with a "tel:" scheme and the platform phone filters to catch numbers the first pass
            // misses.
            Linkify.addLinks(etContent, Linkify.ALL);
            Linkify.addLinks(etContent, Patterns.PHONE, "tel:",
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            // Without LinkMovementMethod the link spans render but do not respond to taps.
            etContent.setMovementMethod(LinkMovementMethod.getInstance());
            etContent.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                startImageScreen();
                break;
        }
    }

    private void backToMain() {
        Intent intent;
        if (!isCalledFromHistory) {
            intent = new Intent(TextReaderActivity.this, CaptureActivity.class);
        } else {
            intent = new Intent(TextReaderActivity.this, HistoryActivity.class);
        }
        // CLEAR_TOP returns to an existing instance of the target by removing screens above it,
        // and NO_HISTORY keeps the target out of the back stack once left.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViewComponents and addGNAD, both of which look
        // up views.
        setContentView(getLayoutResource(R.array.detail_qrcode_layout));
        initViewComponents();
        adView = addGNAD(this);

        setupHeader(true, 1, 1, getString(R.string.button_image_text), getString(R.string.title_text));
        Bundle bundle = getIntent().getExtras();
        // Without extras, id keeps its field default of 0 and isCalledFromHistory stays false.
        if (bundle != null) {
            id = bundle.getInt("id", -1);
            isCalledFromHistory = bundle.getBoolean("from_history", false);
        }
        // initView comes before loadData because loadData writes into etContent.
        initView();
        loadData();
        setupTabBar(false, true);

        removeAds(this);
    }

    /**
     * Opens ImageReaderActivity only with WRITE_EXTERNAL_STORAGE granted; otherwise it either
     * sends the user to this app's settings or requests the permission under
     * REQUEST_WRITE_STORAGE.
     */
    private void startImageScreen() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(this,
                        getResources().getString(R.string.allow_storage),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri
                                        .fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(TextReaderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);
            }
        } else {
            Intent intent = new Intent(TextReaderActivity.this, ImageReaderActivity.class);
            intent.putExtra("from_history", isCalledFromHistory);
            intent.putExtra("from", "text_reader");
            intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
            // Forwards the text as currently shown, which is empty when no record was loaded.
            intent.putExtra("content", etContent.getText().toString());
            intent.putExtra("id", this.id);
            intent.putExtra("title", getString(R.string.title_text));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            // 広告のループ処理を止めます
            adView.stopAdLoop();
        }

        // Pairs with Adjust.onResume in onResume to bracket the foreground time.
        Adjust.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A READ_CONTACTS grant can only come from the share action here, so it opens the
            // share menu directly without any path flag.
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                Intent intent = new Intent(TextReaderActivity.this, ShareInfoActivity.class);
                intent.putExtra("content", etContent.getText().toString());
                intent.putExtra("from_activity", "text_reader");
                intent.putExtra("id", id);
                intent.putExtra("attach_image", false);
                startActivity(intent);
            }
            // Repeats the launch done by startImageScreen once storage access is granted.
            if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                Intent intent = new Intent(TextReaderActivity.this, ImageReaderActivity.class);
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("from", "text_reader");
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("content", etContent.getText().toString());
                intent.putExtra("id", id);
                intent.putExtra("title", getString(R.string.title_text));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void flashShareButton() {
        // The base page's share action runs first; then the READ_CONTACTS grant decides whether
        // the share menu opens now or after a request.
        super.flashShareButton();
        if (ContextCompat.checkSelfPermission(TextReaderActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(TextReaderActivity.this, Manifest.permission.READ_CONTACTS)) {
                showDialog(this,
                        getResources().getString(R.string.allow_contact),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri
                                        .fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(TextReaderActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
            }
        } else {
            // Opens the share menu on top without finishing this screen; a false attach flag makes
            // ShareInfoActivity send no attachment request.
            Intent intent = new Intent(TextReaderActivity.this, ShareInfoActivity.class);
            intent.putExtra("content", etContent.getText().toString());
            intent.putExtra("from_activity", "text_reader");
            intent.putExtra("id", id);
            intent.putExtra("attach_image", false);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // 広告のループ処理を再開します
            adView.startAdLoop();
        }

        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listenNetWorkAdjust();
        // Records the same event token each time the screen starts, including returns from other
        // screens.
        Adjust.trackEvent(new AdjustEvent("n2ocgg"));
    }

}
