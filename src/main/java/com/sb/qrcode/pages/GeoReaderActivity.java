/*
 * Shows a geographic-coordinate scan result from the history database as longitude and latitude
 * rows, and offers opening a map, sharing the coordinates and moving to the image screen. onCreate
 * reads the history id and origin from the intent, and loadData parses the entry into geoReuslt,
 * which the map, share and image actions all read. Sharing is gated on READ_CONTACTS and the image
 * screen on WRITE_EXTERNAL_STORAGE. After a grant, onRequestPermissionsResult resumes the matching
 * action by request code alone. The banner ad loop and Adjust follow pause/resume.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.GeoParsedResult;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;
import com.sb.qrcode.utils.ViewUtils;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

public class GeoReaderActivity extends BasePage implements View.OnClickListener {

    /**
     * Parsed coordinates of the loaded entry. They stay null when no id was given, so the map and
     * share actions do nothing or share "".
     */
    private GeoParsedResult geoReuslt;

    private LinearLayout llGeo;
    private Button btnOpenMap;
    private HistoryItem historyItem;
    private HistoryDB db;
    private int id;
    private GNAdView adView;

    private static String APP_ID = "YOUR_PRIVONIA_APP_ID";

    /**
     * Builds a 300x250 banner and fills the layoutGNAD320x250 container with it. It must run after
     * setContentView because it looks the container up by id.
     */
    public static GNAdView addGNAD(Activity pActivity) {
        GNAdView result = new GNAdView(pActivity, GNAdSize.W300H250, GNTouchType.TAP_AND_FLICK);
        result.setAppId(APP_ID);
        LinearLayout layout = pActivity.findViewById(R.id.layoutGNAD320x250);
        layout.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return result;
    }

    /**
     * Selects HistoryActivity or CaptureActivity as the back target, and is forwarded to the image
     * screen.
     */
    private boolean isCalledFromHistory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(super.getLayoutResource(R.array.display_geo_layout));
        super.initViewComponents();

        adView = addGNAD(this);

        this.setupHeader(true, 1, 1, getString(R.string.button_image_text), getString(R.string.title_geo));

        Bundle pBundle = getIntent().getExtras();
        if (pBundle != null) {
            id = pBundle.getInt("id", -1);
            isCalledFromHistory = pBundle.getBoolean("from_history", false);
        }
        initView();
        loadData();
        // Here the tab bar is set up after the data loads, while the header is set up before it.
        this.setupTabBar(false, true);

        removeAds(this);
    }

    @Override
    protected void flashShareButton() {
        super.flashShareButton();
        // Only sharing uses REQUEST_READ_CONTACTS in this activity, so no action flags are needed:
        // a grant of that code always means the share should continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                String message = getResources().getString(R.string.allow_contact);
                showDialog(this, message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
            }
            return;
        }

        Intent intent = new Intent(this, ShareInfoActivity.class);
        intent.putExtra("content", getAllContentToShare());
        intent.putExtra("from_activity", "geo_reader");
        intent.putExtra("id", id);
        intent.putExtra("attach_image", false);
        this.startActivity(intent);
    }

    public void initView() {
        llGeo = findViewById(R.id.ll_geo_main);
        btnOpenMap = findViewById(R.id.btnMap);
        btnOpenMap.setOnClickListener(this);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
    }

    public void loadData() {
        if (db == null) {
            db = new HistoryDB(this);
        }

        if (id != -1) {
            historyItem = db.getItem(id);
            // The stored result is cast to GeoParsedResult, so the entry must be a geo result. The
            // row is read without a null check, unlike the email screen.
            geoReuslt = (GeoParsedResult) ResultHandlerFactory.makeResultHandler(this, historyItem.getResult()).getDisplayContents();

            // Takes the per-screen width from geo_width and adds 15.
            int width = getResources().getInteger(super.screenUtil.getResourceID(R.array.geo_width)) + 15;
            // Longitude is added first and latitude last; only the final row gets true for the
            // last-row argument. The "" + prefix turns each coordinate into text through string
            // concatenation.
            ViewUtils.addViewtoLayout(this, screenUtil, llGeo, getString(R.string.geo_longitude), "" + geoReuslt.getLongitude(), false, width);
            ViewUtils.addViewtoLayout(this, screenUtil, llGeo, getString(R.string.geo_latitude), "" + geoReuslt.getLatitude(), true, width);
        }
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    private void backToMain() {
        Intent intent;
        // Clears back to an existing capture or history screen without keeping that screen in
        // history, then finishes with a slide-back animation.
        if (!isCalledFromHistory) {
            intent = new Intent(this, CaptureActivity.class);
        }else {
            intent = new Intent(this, HistoryActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Formats "latitude, longitude" plus an optional query in parentheses. The query loses its
     * first two characters, the "q=" of a "q=..." query. Example: 35.5, 139.7 with query "abcd"
     * gives "35.5, 139.7 (cd)".
     */
    private String getAllContentToShare() {
        StringBuilder result = new StringBuilder();
        if (geoReuslt == null) {
            return result.toString();
        }
        result.append(geoReuslt.getLatitude() + ", ");
        result.append(geoReuslt.getLongitude());
        if (geoReuslt.getQuery() != null && geoReuslt.getQuery().length() > 0) {
            result.append(" (" + geoReuslt.getQuery().substring(Math.min(2, geoReuslt.getQuery().length())) + ")");
        }
        return result.toString();
    }

    /**
     * When storage permission is missing, it either shows the settings dialog or requests it and
     * returns. Otherwise it opens the image screen and finishes this one.
     */
    private void startImageScreen() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getResources().getString(R.string.allow_storage);
                showDialog(this, message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);
            }
            return;
        }
        Intent intent = new Intent(this, ImageReaderActivity.class);
        intent.putExtra("from", "geo_reader");
        // Image location of the history entry, or null when none was loaded.
        intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
        intent.putExtra("from_history", isCalledFromHistory);
        intent.putExtra("content", getAllContentToShare());
        intent.putExtra("id", id);
        intent.putExtra("title", getString(R.string.title_geo));
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMap:{
                // The map intent is built from the coordinates twice, as position and as query,
                // with zoom 10. For example, latitude 35.5 and longitude 139.7 give
                // "geo:35.5,139.7?z=10&q=35.5,139.7". No map opens without a loaded result.
                ResultAction action = new ResultAction(this);
                if (geoReuslt != null) {
                    action.openMap("geo:" + geoReuslt.getLatitude() + "," +
                            geoReuslt.getLongitude() + "?z=10&q=" + geoReuslt.getLatitude() + "," +
                    geoReuslt.getLongitude());
                }
                break;
            }

            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                startImageScreen();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner refresh and Adjust session together; onResume restarts both.
        if(adView != null) {
            adView.stopAdLoop();
        }
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.startAdLoop();
        }
        Adjust.onResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first grant result is checked because each request names one permission. A
        // contacts grant resumes sharing and a storage grant resumes the image screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //permitted
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                Intent intent = new Intent(this, ShareInfoActivity.class);
                intent.putExtra("content", getAllContentToShare());
                intent.putExtra("from_activity", "geo_reader");
                intent.putExtra("id", id);
                intent.putExtra("attach_image", false);
                this.startActivity(intent);
            }
            if(requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                Intent intent = new Intent(this, ImageReaderActivity.class);
                intent.putExtra("from", "geo_reader");
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("content", getAllContentToShare());
                intent.putExtra("id", id);
                intent.putExtra("title", getString(R.string.title_geo));
                this.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }

        // The superclass receives every permission result, granted or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Adjust event is tracked on every start of this screen, not once per creation.
        listenNetWorkAdjust();
        AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }

    @Override
    protected void cleanupViews() {
        // These references are released before the superclass cleanup runs.
        llGeo = null;
        btnOpenMap  = null;
        historyItem = null;
        db = null;
        geoReuslt = null;
        super.cleanupViews();
    }
}
