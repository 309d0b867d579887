/*
 * Shows an email-address scan result taken from the history database and lets the user send a
 * mail, add a contact, share the text or move on to the image screen. onCreate reads the history
 * id and origin from the intent, builds the rows in loadData, and keeps the parsed result in
 * emailReuslt, which every later action reads. Each action first checks a runtime permission. If
 * the permission is missing, the action stops and onRequestPermissionsResult resumes it after a
 * grant, using the three action flags to tell which READ_CONTACTS request it was. The banner ad
 * loop and Adjust follow the pause/resume lifecycle.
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
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;
import com.sb.qrcode.utils.ViewUtils;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

public class EmailAddressReaderActivity extends BasePage implements View.OnClickListener {
    /**
     * Parsed email result for the loaded history entry. It stays null until loadData finds an
     * item, and every action null-checks it.
     */
    private EmailAddressParsedResult emailReuslt;

    private LinearLayout llEmail;
    private Button btnSendEmail, btnAddContact;

    private ResultAction action;
    /**
     * Chooses where backToMain returns: HistoryActivity when true, CaptureActivity otherwise. It
     * is also forwarded to the next screens as "from_history".
     */
    private boolean isCalledFromHistory = false;
    private HistoryItem historyItem;
    private HistoryDB db;
    /**
     * History row id from the "id" extra, with -1 when the bundle lacks it; if the intent has no
     * extras at all, it keeps its field default of 0. It is forwarded to every screen this
     * activity opens.
     */
    private int id;
    private GNAdView adView;

    private static String APP_ID = "YOUR_PRIVONIA_APP_ID";
    /**
     * The three action flags below are set so that exactly one is true before each
     * READ_CONTACTS-gated action. All three actions share REQUEST_READ_CONTACTS, so these flags
     * are the only record of which action to resume once the grant arrives.
     */
    private boolean isAddContact;
    private boolean isSendMail;
    private boolean isShareEvent;

    /**
     * Creates a 300x250 banner and adds it to layoutGNAD320x250, filling that container. It looks
     * the container up by id, so it must run after setContentView.
     */
    public static GNAdView addGNAD(Activity pActivity) {
        GNAdView result = new GNAdView(pActivity, GNAdSize.W300H250, GNTouchType.TAP_AND_FLICK);
        result.setAppId(APP_ID);
        LinearLayout layout = pActivity.findViewById(R.id.layoutGNAD320x250);
        layout.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(super.getLayoutResource(R.array.display_email_layout));
        super.initViewComponents();

        // The banner is created here so that onResume can start its loop and onPause can stop it.
        adView = addGNAD(this);
        this.setupTabBar(false, true);
        this.setupHeader(true, 1,1,getString(R.string.button_image_text), getString(R.string.title_email));

        // Extras are read before loadData because loadData decides from id whether there is
        // anything to show.
        Bundle pBundle = getIntent().getExtras();
        if (pBundle != null) {
            id = pBundle.getInt("id", -1);
            isCalledFromHistory = pBundle.getBoolean("from_history", false);
        }
        // initView must run before loadData, which fills llEmail and relies on the views found
        // there.
        initView();
        loadData();

        removeAds(this);
    }

    @Override
    protected void flashShareButton() {
        // Marks this as a share request so that a later READ_CONTACTS grant opens the share screen
        // and not the contact or mail flow.
        super.flashShareButton();
        isAddContact = false;
        isSendMail = false;
        isShareEvent = true;
        // Without the permission, it either shows a dialog leading to this app's system settings
        // (when a rationale should be shown) or asks the system directly. It then returns, and the
        // share continues only in onRequestPermissionsResult.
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

        // With the permission held, it opens the share screen at once. This activity stays in the
        // back stack because it does not call finish here.
        Intent intent = new Intent(this, ShareInfoActivity.class);
        intent.putExtra("content", getAllContentToShare());
        intent.putExtra("from_activity", "email_reader");
        intent.putExtra("id", id);
        intent.putExtra("attach_image", false);
        this.startActivity(intent);
    }

    public void initView() {
        llEmail = findViewById(R.id.email_main);
        btnSendEmail = findViewById(R.id.btnSendEmail);
        btnAddContact = findViewById(R.id.btnAddContact);
        btnSendEmail.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
        // Helper used by sendEmailTo and by the permission callback to hand the address, subject
        // and body to a mail app.
        action = new ResultAction(this);
    }

    public void loadData() {
        if (db == null) {
            db = new HistoryDB(this);
        }

        // -1 means no history entry was passed, which leaves the list empty and emailReuslt null.
        // Sharing and sending then have nothing to pass on.
        if (id != -1) {
            historyItem = db.getItem(id);
            if (historyItem == null) {
                return;
            }

            // The display contents from the result handler are cast to EmailAddressParsedResult,
            // so the stored history result must be an email-address result.
            emailReuslt = (EmailAddressParsedResult) ResultHandlerFactory.makeResultHandler(this, historyItem.getResult()).getDisplayContents();

            boolean hasSubject = emailReuslt.getSubject() != null && emailReuslt
                    .getSubject().length() > 0;
            boolean hasBody = emailReuslt.getBody() != null && emailReuslt
                    .getBody().length() > 0;
            // The last argument of addViewtoLayout is true only for the final row shown. For an
            // address alone, the address row gets true. For address and subject, the subject row
            // gets true. Whenever a body is present, the body row gets true.
            boolean hasSubjectOrBody = hasBody || hasSubject;
            // The row width comes from the per-screen resource that screenUtil picks from the
            // email_width array.
            int width = getResources().getInteger(super.screenUtil.getResourceID(R.array.email_width));
            ViewUtils.addViewtoLayout(this, screenUtil, llEmail, getString(R.string.email_text), emailReuslt.getEmailAddress(), !hasSubjectOrBody, width);
            if (hasSubject) {
                ViewUtils.addViewtoLayout(this, screenUtil, llEmail, getString(R.string.email_title), emailReuslt.getSubject(), !hasBody, width);
            }
            if (hasBody) {
                ViewUtils.addViewtoLayout(this, screenUtil, llEmail, getString(R.string.email_content), emailReuslt.getBody(), true, width);
            }
        }
    }

    private String getAllContentToShare() {
        StringBuilder result = new StringBuilder();
        if (emailReuslt == null) {
            return result.toString();
        }
        ParsedResult.maybeAppend(emailReuslt.getEmailAddress(), result);
        ParsedResult.maybeAppend(emailReuslt.getSubject(), result);
        ParsedResult.maybeAppend(emailReuslt.getBody(), result);
        return result.toString();
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    /**
     * CLEAR_TOP brings back an existing target instance and removes the screens above it, and
     * NO_HISTORY keeps the target out of the back stack once the user leaves it. This screen then
     * finishes with a slide-back animation.
     */
    private void backToMain() {
        Intent intent;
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
     * Follows the same permission pattern as sharing, but for WRITE_EXTERNAL_STORAGE; after a
     * grant, onRequestPermissionsResult opens the image screen instead.
     */
    private void nextToImageReader() {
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
        intent.putExtra("from", "email_reader");
        intent.putExtra("content", getAllContentToShare());
        // Image location of the history entry, or null when no entry was loaded.
        intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
        intent.putExtra("from_history", isCalledFromHistory);
        intent.putExtra("id", id);
        intent.putExtra("title", getString(R.string.title_email));
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // This screen finishes so that only the image screen stays; going back from there depends
        // on the extras passed above.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendEmail:{
                // The flags are set before sendEmailTo, because a permission request inside it
                // returns early and the callback needs isSendMail to resume the send.
                isAddContact = false;
                isShareEvent = false;
                isSendMail = true;
                sendEmailTo();
                break;
            }
            case R.id.btnAddContact:{
                isAddContact = true;
                isSendMail = false;
                isShareEvent = false;
                // Adding a contact needs READ_CONTACTS. The check, dialog and request mirror
                // flashShareButton, with isAddContact marking this action.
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
                // The contact screen gets only id and origin and reloads the entry itself from
                // that id, not from content passed here.
                Intent intent = new Intent(this, AddressBookViewActivity.class);
                intent.putExtra("from", "email_reader");
                intent.putExtra("id", id);
                intent.putExtra("from_history", isCalledFromHistory);
                this.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;
            }
            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                nextToImageReader();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner refresh while the screen is hidden. onResume restarts it, so the two
        // calls stay paired.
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
        // Only the first grant result is read, since each request here asks for a single
        // permission. On a denial, nothing is resumed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //permitted
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                // At most one of these three blocks runs, because every action that requests
                // READ_CONTACTS first sets only its own flag.
                if(isAddContact) {
                    Intent intent = new Intent(this, AddressBookViewActivity.class);
                    intent.putExtra("from", "email_reader");
                    intent.putExtra("id", id);
                    intent.putExtra("from_history", isCalledFromHistory);
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }

                if(isSendMail) {
                    if (emailReuslt != null && emailReuslt.getEmailAddress() != null) {
                        action.sendEmailToAddress(false, emailReuslt.getEmailAddress(),
                                emailReuslt.getSubject(), emailReuslt.getBody(), false, "");
                    }
                }

                if(isShareEvent) {
                    Intent intent = new Intent(this, ShareInfoActivity.class);
                    intent.putExtra("content", getAllContentToShare());
                    intent.putExtra("from_activity", "email_reader");
                    intent.putExtra("id", id);
                    intent.putExtra("attach_image", false);
                    this.startActivity(intent);
                }
            }

            // A storage grant always resumes the image screen, matching what nextToImageReader
            // would have started.
            if(requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                Intent intent = new Intent(this, ImageReaderActivity.class);
                intent.putExtra("from", "email_reader");
                intent.putExtra("content", getAllContentToShare());
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("id", id);
                intent.putExtra("title", getString(R.string.title_email));
                this.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }

        }

        // The superclass is called on every result, whether granted or denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sending mail is gated on READ_CONTACTS like the other contact actions. The mail is handed
     * off only when a result with a non-null address was loaded, passing its subject and body,
     * which may be null.
     */
    public void sendEmailTo() {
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
        if (emailReuslt != null && emailReuslt.getEmailAddress() != null) {
            action.sendEmailToAddress(false, emailReuslt.getEmailAddress(),
                    emailReuslt.getSubject(), emailReuslt.getBody(), false, "");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the Adjust event is tracked each time the screen becomes
        // visible, not only when it is first created.
        listenNetWorkAdjust();
        AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }

    @Override
    protected void cleanupViews() {
        // Fields are cleared before the superclass cleanup so that this activity stops holding
        // views, the parsed result and the database helper.
        llEmail = null;
        btnSendEmail = null;
        btnAddContact = null;
        emailReuslt = null;
        historyItem = null;
        action = null;
        db = null;
        super.cleanupViews();
    }
}
