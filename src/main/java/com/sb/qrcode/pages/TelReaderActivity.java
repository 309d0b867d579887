/*
 * Displays a phone number taken from a stored scan-history record and offers SMS, call,
 * add-to-contact, share and image actions. onCreate reads the "id" and "from_history" extras,
 * inflates the layout and adds a banner ad view. It then loads the record through HistoryDB and
 * ResultHandlerFactory into telReuslt, which the action handlers read. Actions gated by
 * CALL_PHONE, READ_CONTACTS or WRITE_EXTERNAL_STORAGE check the grant first: when a rationale is
 * due they open this app's system settings, otherwise they request the permission, and
 * onRequestPermissionsResult resumes the action by request code. Leaving the screen returns to the
 * capture screen or to the history list.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.zxing.client.result.TelParsedResult;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

public class TelReaderActivity extends BasePage implements View.OnClickListener {

    private TextView tvPhone;
    private Button btnSendSMS;
    private Button btnCall;
    private Button btnAddContact;
    /**
     * Record id from the "id" extra; -1 makes loadData skip the lookup. It is also forwarded to
     * every screen opened from here.
     */
    private int id;
    private HistoryItem historyItem;
    /**
     * Parsed phone result for the loaded record; it stays null when no lookup ran, and each action
     * that uses the number checks this.
     */
    private TelParsedResult telReuslt;
    private HistoryDB db;
    private ResultAction action;
    /**
     * Chooses where backToMain goes and is forwarded to the next screens, which are given the same
     * "from_history" extra.
     */
    private boolean isCalledFromHistory = false;
    /**
     * isAdd and isShare are set by the add-contact and share actions before either asks for
     * READ_CONTACTS, so the shared permission callback knows which action to resume.
     */
    private boolean isAdd;
    private boolean isShare;
    private GNAdView adView;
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
    protected void onDestroy() {
        tvPhone = null;
        btnSendSMS = null;
        btnCall = null;
        btnAddContact = null;
        historyItem = null;
        telReuslt = null;
        db = null;
        action = null;
        super.onDestroy();
    }

    /**
     * Runs after initViewComponents in onCreate because it attaches listeners to the inherited
     * header buttons. It also creates the ResultAction used by the call and SMS actions.
     */
    public void initView() {
        tvPhone = findViewById(R.id.tvPhone);
        btnSendSMS = findViewById(R.id.btnSendSMS);
        btnCall = findViewById(R.id.btnCall);
        btnAddContact = findViewById(R.id.btnAddContact);

        btnSendSMS.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
        action = new ResultAction(this);
    }

    /**
     * Reuses an existing HistoryDB. When id is not -1, it fetches the record, passes its stored
     * result through ResultHandlerFactory, casts the display contents to TelParsedResult and shows
     * the number; the cast expects a phone-number record.
     */
    public void loadData() {
        if (db == null) {
            db = new HistoryDB(this);
        }
        if (id != -1) {
            historyItem = db.getItem(id);
            telReuslt = (TelParsedResult) ResultHandlerFactory.makeResultHandler(this, historyItem.getResult()).getDisplayContents();
            tvPhone.setText(telReuslt.getNumber());
        }
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    private void backToMain() {
        Intent intent;
        if (!isCalledFromHistory) {
            intent = new Intent(TelReaderActivity.this, CaptureActivity.class);
        } else {
            intent = new Intent(TelReaderActivity.this, HistoryActivity.class);
        }
        // CLEAR_TOP returns to an existing instance of the target by removing the screens above
        // it. NO_HISTORY keeps the target out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        // The left-slide animation marks backward navigation, the mirror of the right slide used
        // when moving forward.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendSMS:
                // Sends only when a number was loaded, and no runtime permission is checked on
                // this path.
                if (telReuslt != null && telReuslt.getNumber() != null) {
                    action.sendSMS(telReuslt.getNumber(), null);
                }
                break;
            case R.id.btnCall:
                // CALL_PHONE is a runtime permission, so the call goes through directly only when
                // it is already granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the user is sent to this app's details page in
                    // system settings instead of being asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        showDialog(this,
                                getResources().getString(R.string.allow_phone),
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
                        // The result arrives in onRequestPermissionsResult under
                        // REQUEST_PHONE_CALL, which then dials the loaded number.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, RequestCode.REQUEST_PHONE_CALL);
                    }
                } else {
                    if (telReuslt != null && telReuslt.getNumber() != null) {
                        action.dialPhone(telReuslt.getNumber());
                    }
                    break;
                }
                break;

            case R.id.btnAddContact:
                // Marks this as the add path so that a later READ_CONTACTS grant opens the address
                // book rather than the share screen.
                isAdd = true;
                isShare = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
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
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
                    }
                } else {
                    // Passes the record id and origin so AddressBookViewActivity can load the same
                    // number and navigate back; this screen then finishes.
                    Intent intent = new Intent(TelReaderActivity.this, AddressBookViewActivity.class);
                    intent.putExtra("from", "tel_reader");
                    intent.putExtra("id", id);
                    intent.putExtra("from_history", isCalledFromHistory);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                    break;
                }
                break;

            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                startImageScreen();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked through the base page from a resource array, and it must be set
        // before any findViewById below, including the one inside addGNAD.
        setContentView(getLayoutResource(R.array.display_tel_layout));
        initViewComponents();
        adView = addGNAD(this);

        setupHeader(true, 1, 1, getString(R.string.button_image_text), getString(R.string.sms_number));
        Bundle bundle = getIntent().getExtras();
        // Without extras, id keeps its field default of 0 and isCalledFromHistory stays false.
        if (bundle != null) {
            id = bundle.getInt("id", -1);
            isCalledFromHistory = bundle.getBoolean("from_history", false);
        }
        // initView must come before loadData because loadData writes into tvPhone.
        initView();
        loadData();
        setupTabBar(false, true);

        removeAds(this);
    }

    /**
     * Opens ImageReaderActivity only when WRITE_EXTERNAL_STORAGE is granted; otherwise it uses the
     * same settings-or-request split as the other actions and resumes under REQUEST_WRITE_STORAGE.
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
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);
            }
        } else {
            Intent intent = new Intent(TelReaderActivity.this, ImageReaderActivity.class);
            intent.putExtra("from_history", isCalledFromHistory);
            intent.putExtra("from", "tel_reader");
            // The null checks let the image screen open even with no loaded record, passing null
            // image and content.
            intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
            intent.putExtra("id", id);
            intent.putExtra("content", telReuslt == null ? null : telReuslt.getNumber());
            intent.putExtra("title", getString(R.string.title_SNS));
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

        // Adjust.onPause here pairs with Adjust.onResume in onResume to bracket the foreground
        // time.
        Adjust.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Each request code is checked on its own; only the first result entry matters because
            // every request here asks for a single permission.
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                if (isAdd) {
                    Intent intent = new Intent(
                            TelReaderActivity.this,
                            AddressBookViewActivity.class);
                    intent.putExtra("from", "tel_reader");
                    intent.putExtra("id", id);
                    intent.putExtra("from_history",
                            isCalledFromHistory);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                // The share path keeps this screen open beneath ShareInfoActivity, unlike the add
                // path, which finishes.
                if (isShare) {
                    Intent intent = new Intent(
                            TelReaderActivity.this,
                            ShareInfoActivity.class);
                    intent.putExtra("content", telReuslt == null ? null : telReuslt.getNumber());
                    intent.putExtra("from_activity",
                            "tel_reader");
                    intent.putExtra("id", id);
                    // A false flag makes ShareInfoActivity pass no attachment request to
                    // ResultAction.
                    intent.putExtra("attach_image",false);
                    startActivity(intent);
                }
            }
            if (requestCode == RequestCode.REQUEST_PHONE_CALL) {
                if (telReuslt != null && telReuslt.getNumber() != null) {
                    action.dialPhone(telReuslt.getNumber());
                }
            }
            // Sends an SMS to the loaded number when a REQUEST_SEND_SMS grant arrives.
            if (requestCode == RequestCode.REQUEST_SEND_SMS) {
                if (telReuslt != null && telReuslt.getNumber() != null) {
                    action.sendSMS(telReuslt.getNumber(), null);
                }
            }
            // Repeats the launch done by startImageScreen once storage access is granted.
            if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                Intent intent = new Intent(TelReaderActivity.this, ImageReaderActivity.class);
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("from", "tel_reader");
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("id", id);
                intent.putExtra("content", telReuslt == null ? null : telReuslt.getNumber());
                intent.putExtra("title", getString(R.string.title_SNS));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void flashShareButton() {
        super.flashShareButton();
        isAdd = false;
        isShare = true;
        if (ContextCompat.checkSelfPermission(TelReaderActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(TelReaderActivity.this, Manifest.permission.READ_CONTACTS)) {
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
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
            }
        } else {
            // Opens the share menu on top without finishing, so back returns here.
            Intent intent = new Intent(TelReaderActivity.this, ShareInfoActivity.class);
            intent.putExtra("content", telReuslt == null ? null : telReuslt.getNumber());
            intent.putExtra("from_activity", "tel_reader");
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
        // Records the same event token every time the screen starts, including returns from other
        // screens.
        Adjust.trackEvent(new AdjustEvent("n2ocgg"));
    }
}
