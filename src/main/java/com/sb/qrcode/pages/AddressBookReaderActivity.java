/*
 * Displays one address-book scan loaded from the history database and lets the user add it as a
 * new contact, update an existing contact, share it as text, or open it in the image reader.
 * onCreate inflates the layout, binds the views, adds a banner ad, reads the history id and
 * "from_history" flag from the intent, then loadData rebuilds an AddressBookParsedResult from the
 * stored raw result and fills one row per value into the section layouts. The add, update and
 * share actions need WRITE_CONTACTS, and the image reader needs WRITE_EXTERNAL_STORAGE. When a
 * permission is missing, the isAdd/isUpdate/isShare flags record the chosen action so
 * onRequestPermissionsResult can resume it once the user grants it.
 */
package com.sb.qrcode.pages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.DateUtil;
import com.sb.qrcode.utils.RequestCode;
import com.sb.qrcode.utils.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

/**
 * Activity showing a parsed address book result
 */
public class AddressBookReaderActivity extends BasePage implements View.OnClickListener {

    /**
     * Static, so every GNAdView built by addGNAD receives the same app id.
     */
    private static String APP_ID = "YOUR_PRIVONIA_APP_ID";
    private TextView tvContactName;
    private TextView tvTitle;
    private LinearLayout llPhoneNumber, llEmailAddress, llAddress, llWebsite,
            llCompany, llMemo;
    private Button btnAdd;
    private Button btnUpdate;

    /**
     * History row id; stays -1 when the extras carry no "id", and loadData then leaves every view
     * empty.
     */
    private int id;
    private HistoryDB db;
    private HistoryItem historyItem;
    private AddressBookParsedResult parsedResult;
    private GNAdView adView;
    /**
     * Decides whether finishTask returns to the history list or the scanner; it is also forwarded
     * to ImageReaderActivity.
     */
    private boolean isCalledFromHistory = false;

    /**
     * Each of the three contact-permission entry points sets exactly one of these flags to true.
     * onRequestPermissionsResult uses them to run the action that triggered the
     * REQUEST_WRITE_CONTACTS request.
     */
    private boolean isAdd;
    private boolean isUpdate;
    private boolean isShare;

    /**
     * Method to add Ads to this activity
     * 
     * @param activity the activity holding the ad container
     * @return the added ad view
     */
    public static GNAdView addGNAD(Activity activity) {
        // A 300x250 banner that reacts to taps and flicks. The caller keeps the returned view so
        // it can start and stop the ad loop with the activity lifecycle.
        GNAdView adView = new GNAdView(activity, GNAdSize.W300H250,
                GNTouchType.TAP_AND_FLICK);
        adView.setAppId(APP_ID);
        // The current content view must contain layoutGNAD320x250, or the lookup result is null and
        // addView throws.
        LinearLayout layout = activity
                .findViewById(R.id.layoutGNAD320x250);
        layout.addView(adView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return adView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViewComponents, addGNAD and initView, because
        // each of them looks up views in it.
        setContentView(getLayoutResource(R.array.display_addressbook_layout));

        initViewComponents();
        adView = addGNAD(this);
        setupTabBar(false, true);
        // initView has to run before loadData, which writes into the views it binds.
        initView();
        setupHeader(true, 1, 1, getString(R.string.button_image_text),
                getString(R.string.title_address_book));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The id and flag are read before loadData, which needs the id to find the history
            // row.
            id = bundle.getInt("id", -1);
            this.isCalledFromHistory = bundle.getBoolean("from_history", false);
        }

        loadData();
        removeAds(this);
    }

    /**
     * Adds the parsed contact to the address book.
     * 
     * @param isNew true for a new contact, false for an update
     */
    private void addNewContact(boolean isNew) {

        // A note in MECARD format is not added to the contact
        try {
            // Only the first address and its type go to the contact; any further addresses are
            // dropped here, though loadData shows them all.
            String address = null;
            String addressType = null;

            String[] addresses = parsedResult.getAddresses();
            if (addresses != null && addresses.length >= 1) {
                address = addresses[0];
            }
            String[] types = parsedResult.getAddressTypes();
            if (types != null && types.length >= 1) {
                addressType = types[0];
            }
            String note = parsedResult.getNote();

            // In case the result include MECARD format is not allowed
            if (note != null) {
                if (note.contains("MECARD")) {
                    // For example, a note such as "MECARD:N:..." is passed on as an empty string,
                    // so the raw encoded text never reaches the contact's notes.
                    note = "";
                }
            }

            ResultAction resultAction = new ResultAction(
                    AddressBookReaderActivity.this);
            // The isNew flag passes straight through: true comes from the add button and false
            // from the update button.
            resultAction.addContact(parsedResult.getNames(),
                    parsedResult.getPronunciation(),
                    parsedResult.getPhoneNumbers(),
                    parsedResult.getPhoneTypes(), parsedResult.getEmails(),
                    parsedResult.getEmailTypes(), note,
                    parsedResult.getInstantMessenger(), address, addressType,
                    parsedResult.getOrg(), parsedResult.getTitle(),
                    parsedResult.getURLs(), parsedResult.getBirthday(), isNew);
        } catch (Exception e) {
            // Any failure, including a parsedResult that was never loaded, is only logged. The
            // user gets no message and no contact is written.
            e.printStackTrace();
        }
    }

    /**
     * Shared by the back key and the left header button, and always ends this activity. CLEAR_TOP
     * reuses an existing instance of the target and removes the activities above it. NO_HISTORY
     * keeps the target out of the back stack once the user leaves it.
     */
    private void finishTask() {
        Intent intent = null;
        if (!isCalledFromHistory) {
            intent = new Intent(this, CaptureActivity.class);
        } else {
            intent = new Intent(this, HistoryActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Slides in from the left so the move reads as going back; it must follow startActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        AddressBookReaderActivity.this.finish();
    }

    /**
     * Get all content to share
     * 
     * @return the contact as text
     */
    private String getAllContentToShare() {
        // Builds the text sent to the share screen and the image reader, one value per line.
        // maybeAppend skips null or empty values and puts a newline before any value added after
        // the first.
        StringBuilder sb = new StringBuilder();
        if (parsedResult == null) {
            // With no loaded result, the share and image screens get an empty string.
            return sb.toString();
        }

        // Name
        ParsedResult.maybeAppend(parsedResult.getNames(), sb);
        String pronunciation = parsedResult.getPronunciation();
        if (pronunciation != null && pronunciation.length() > 0) {
            // Pronunciation goes on its own line in parentheses, e.g. a name "Taro Yamada" with
            // pronunciation "yamada" gives "Taro Yamada\n(yamada)".
            sb.append('\n').append('(').append(pronunciation).append(')');
        }

        // Title
        ParsedResult.maybeAppend(parsedResult.getTitle(), sb);

        // Organization
        ParsedResult.maybeAppend(parsedResult.getOrg(), sb);

        // Address
        ParsedResult.maybeAppend(parsedResult.getAddresses(), sb);

        // Phone
        String[] phoneNumbers = parsedResult.getPhoneNumbers();
        if (phoneNumbers != null) {
            for (String aPhoneNumber : phoneNumbers) {
                // Each number is formatted through the platform's PhoneNumberUtils before it is
                // appended. Unlike emails and URLs, numbers are not appended as a raw array.
                ParsedResult.maybeAppend(
                        PhoneNumberUtils.formatNumber(aPhoneNumber), sb);
            }
        }

        // Email
        String[] emails = parsedResult.getEmails();
        ParsedResult.maybeAppend(emails, sb);

        // URL
        String[] urls = parsedResult.getURLs();
        ParsedResult.maybeAppend(urls, sb);

        // Birthday
        String birthday = parsedResult.getBirthday();
        if (birthday != null && birthday.length() > 0) {
            // zxing gives the birthday as yyyyMMdd or yyyy-MM-dd. It is then printed in the default
            // locale's date style, for example "2000-01-31" becomes "Jan 31, 2000" under US
            // English. A birthday that does not parse is left out.
            Date date = DateUtil.stringToDate(birthday.replace("-", ""), "yyyyMMdd");
            if (date != null) {
                ParsedResult.maybeAppend(
                        DateFormat.getDateInstance()
                                .format(date.getTime()),
                        sb);
            }
        }

        // Memo
        String memo = parsedResult.getNote();
        // Follows the same rule as addNewContact and loadData: a memo containing "MECARD" is left
        // out of the shared text.
        if (memo != null && !memo.contains("MECARD")) {
            ParsedResult.maybeAppend(parsedResult.getNote(), sb);
        }
        return sb.toString();
    }

    /**
     * Loads the history item and fills the contact views
     */
    private void loadData() {
        // The database helper is created once and reused, so loadData can run again without
        // reopening it.
        if (db == null) {
            db = new HistoryDB(this);
        }
        if (id != -1) {
            historyItem = db.getItem(id);
            // The stored raw scan is parsed again rather than read back as fields. The cast
            // assumes the history row holds an address-book result.
            parsedResult = (AddressBookParsedResult) ResultHandlerFactory
                    .makeResultHandler(this, historyItem.getResult())
                    .getDisplayContents();

            if (parsedResult.getNames() != null
                    && parsedResult.getNames().length > 0) {
                // Only the first name is shown, even when the result lists several.
                tvContactName.setText(parsedResult.getNames()[0]);
            }

            if (parsedResult.getTitle() != null
            		&& parsedResult.getTitle().length() > 0) {
                tvTitle.setText(parsedResult.getTitle());
            } else {
            	tvTitle.setVisibility(View.GONE);
            }

            String[] addresses = parsedResult.getAddresses();
            String[] phones = parsedResult.getPhoneNumbers();
            String[] emails = parsedResult.getEmails();

            boolean isShowAddress = false;
            boolean isShowPhone = false;
            boolean isShowEmail = false;

            // The address section depends only on whether the first address is non-empty. Phones
            // and emails show their section whenever the array has any entries, and empty entries
            // are then skipped row by row.
            if (addresses != null && addresses.length > 0) {
                if (addresses[0] != null && addresses[0].length() > 0) {
                    isShowAddress = true;
                } else {
                    isShowAddress = false;
                }
            } else {
                isShowAddress = false;
            }

            if (phones != null && phones.length > 0) {
                isShowPhone = true;
            } else {
                isShowPhone = false;
            }

            if (emails != null && emails.length > 0) {
                isShowEmail = true;
            } else {
                isShowEmail = false;
            }

            // Picks a screen-dependent integer resource for the row width; every row added below
            // gets the same width.
            int resourceID = screenUtil
                    .getResourceID(R.array.contact_width);
            int width = getResources().getInteger(resourceID);
            int count = 0;
            boolean isLastItem = false;

            if (isShowPhone) {
                int l = phones.length;
                for (int i = 0; i < l; i++) {
                    // Only the final index is flagged as last, e.g. with three phones rows 0 and 1
                    // get false and row 2 gets true. If that last phone is empty, no row of the
                    // section is flagged.
                    if (i == l - 1) {
                        isLastItem = true;
                    }
                    String phone = phones[i];
                    if (phone != null && phone.length() > 0) {
                        ViewUtils.addViewtoLayout(this, screenUtil,
                                llPhoneNumber, getString(R.string.c_phone),
                                phones[i], isLastItem, width);
                    }
                }
                // Reset so the email loop starts with no row marked last.
                isLastItem = false;
            } else {
                llPhoneNumber.setVisibility(View.GONE);
            }

            if (isShowEmail) {
                int l = emails.length;
                for (int i = 0; i < l; i++) {
                    if (i == l - 1) {
                        isLastItem = true;
                    }
                    String email = emails[i];
                    if (email != null && email.length() > 0) {
                        ViewUtils
                                .addViewtoLayout(this,
                                        screenUtil, llEmailAddress, getString(
                                                R.string.c_email, 60), emails[i],
                                        isLastItem, width);
                    }
                }
                isLastItem = false;
            } else {
                llEmailAddress.setVisibility(View.GONE);
            }

            if (isShowAddress) {
                int l = addresses.length;
                for (int i = 0; i < l; i++) {
                    if (i == l - 1) {
                        isLastItem = true;
                    }
                    // Unlike phones and emails, each address is added without an empty check once
                    // the first one passed.
                    ViewUtils.addViewtoLayout(this, screenUtil,
                            llAddress, getString(R.string.c_address),
                            addresses[i], isLastItem, width);
                }
            } else {
                llAddress.setVisibility(View.GONE);
            }

            String[] url = parsedResult.getURLs();
            count = 0;
            if (url != null && url.length > 0) {
                count = url.length;
            }
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Every website row is passed as a last item, so each URL is laid out as if it
                    // ends its own section.
                    ViewUtils.addViewtoLayout(this, screenUtil,
                            llWebsite, getString(R.string.c_url),
                            url[i], true, width);
                }
            } else {
                llWebsite.setVisibility(View.GONE);
            }

            if (parsedResult.getOrg() == null || parsedResult.getOrg().length() <= 0) {
                llCompany.setVisibility(View.GONE);
            } else {
                // The organisation is a single value, so the company section holds at most one
                // row.
                ViewUtils.addViewtoLayout(this, screenUtil, llCompany,
                        getString(R.string.c_company), parsedResult.getOrg(),
                        true, width);
            }

            // memo
            if (parsedResult.getNote() == null || parsedResult.getNote().length() <= 0) {
                llMemo.setVisibility(View.GONE);
            } else {
                // A memo containing "MECARD" adds no row, and the memo section stays visible.
                if (!parsedResult.getNote().contains("MECARD")) {
                    ViewUtils.addViewtoLayout(this, screenUtil, llMemo,
                            getString(R.string.c_memo), parsedResult.getNote(), true,
                            width);
                }
            }
        }
    }

    /**
     * Opens the image reader, but only once storage write permission is held. Without it, the
     * method either shows a dialog that leads to this app's system settings page or asks for the
     * permission, and then returns. A grant continues in onRequestPermissionsResult with the same
     * extras.
     */
    private void nextToImageReader() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(this, getResources().getString(R.string.allow_storage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);

            }
            return;
        }
        Intent intent = new Intent(this, ImageReaderActivity.class);
        intent.putExtra("from_history", isCalledFromHistory);
        intent.putExtra("from", "addressbook_reader");
        // Passes the image path stored with the history row, or null when no row was loaded.
        intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
        intent.putExtra("content", getAllContentToShare());
        intent.putExtra("id", id);
        intent.putExtra("title", getString(R.string.title_address_book));
        startActivity(intent);
        // This screen closes after the image reader is started; the "from_history" and "id" extras
        // let that screen know where it came from.
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sb.qrcode.pages.BasePage#cleanupViews()
     */
    @Override
    protected void cleanupViews() {
        // Drops the references to views, the database helper and loaded data, then lets BasePage
        // do its own cleanup.
        llPhoneNumber = null;
        llEmailAddress = null;
        llAddress = null;
        llWebsite = null;
        llCompany = null;
        btnAdd = null;
        btnUpdate = null;
        tvContactName = null;
        historyItem = null;
        db = null;
        parsedResult = null;
        super.cleanupViews();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sb.qrcode.pages.BasePage#flashShareButton()
     */
    @Override
    protected void flashShareButton() {
        super.flashShareButton();

        // Marks sharing as the pending action, so a later contacts grant opens the share screen
        // rather than adding or updating a contact.
        isAdd = false;
        isUpdate = false;
        isShare = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                showDialog(this, getResources().getString(R.string.allow_contact), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, RequestCode.REQUEST_WRITE_CONTACTS);

            }
            return;
        }
        // Shares the contact as text only ("attach_image" false). Unlike the image reader path,
        // this activity stays open under the share screen.
        Intent intent = new Intent(this, ShareInfoActivity.class);
        intent.putExtra("content", getAllContentToShare());
        intent.putExtra("from_activity", "addressbook_reader");
        intent.putExtra("id", id);
        intent.putExtra("attach_image", false);
        startActivity(intent);
    }

    /**
     * Finds the views and registers the click listeners
     */
    public void initView() {
        tvTitle = findViewById(R.id.lblTitle);
        llPhoneNumber = findViewById(R.id.llPhoneNumber);
        llEmailAddress = findViewById(R.id.llEmailAddress);
        llAddress = findViewById(R.id.llAddress);
        llWebsite = findViewById(R.id.llWebsite);
        llCompany = findViewById(R.id.llCompany);
        llMemo = findViewById(R.id.llMemo);
        btnAdd = findViewById(R.id.btnAddNew);
        btnUpdate = findViewById(R.id.btnUpdate);
        tvContactName = findViewById(R.id.lblContact);

        // This activity handles the clicks of both contact buttons and both inherited header
        // buttons, and onClick tells them apart by view id.
        btnAdd.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves through finishTask, so the user returns to the scanner or the history list
        // instead of whatever sits below in the task.
        finishTask();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Add and update follow the same permission steps as flashShareButton. They differ only in
        // the flag they set and in the isNew value passed to addNewContact.
        switch (v.getId()) {
        case R.id.attachheader_imgbtn_leftheader:
            finishTask();
            break;

        case R.id.attachheader_imgbtn_rightheader:
            nextToImageReader();
            break;

        case R.id.btnAddNew:
            isAdd = true;
            isUpdate = false;
            isShare = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                    showDialog(this, getResources().getString(R.string.allow_contact), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, RequestCode.REQUEST_WRITE_CONTACTS);

                }
                return;
            }
            // Click handlers already run on the UI thread, where runOnUiThread executes the task
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addNewContact(true);
                }
            });
            break;

        case R.id.btnUpdate:
            isAdd = false;
            isUpdate = true;
            isShare = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                    showDialog(this, getResources().getString(R.string.allow_contact), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, RequestCode.REQUEST_WRITE_CONTACTS);

                }
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addNewContact(false);
                }
            });
            break;

        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // The ad loop is stopped on every pause and restarted in onResume, so ads do not
            // refresh while the screen is hidden.
            adView.stopAdLoop();
        }
        // Paired with Adjust.onResume in onResume so the SDK knows when the app is in the
        // foreground.
        Adjust.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which matches the single permission each request
        // asks for. A denial does nothing here beyond the superclass call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RequestCode.REQUEST_WRITE_CONTACTS) {
                // At most one flag is true, because every entry point sets all three, so exactly
                // the interrupted action resumes.
                if (isAdd) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addNewContact(true);
                        }
                    });
                }
                if (isUpdate) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addNewContact(false);
                        }
                    });
                }
                if (isShare) {
                    Intent intent = new Intent(this, ShareInfoActivity.class);
                    intent.putExtra("content", getAllContentToShare());
                    intent.putExtra("from_activity", "addressbook_reader");
                    intent.putExtra("id", id);
                    intent.putExtra("attach_image", false);
                    startActivity(intent);
                }
            }
            if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                // Repeats the tail of nextToImageReader, because that method returned early while
                // the permission was still missing.
                Intent intent = new Intent(this, ImageReaderActivity.class);
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("from", "addressbook_reader");
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("content", getAllContentToShare());
                intent.putExtra("id", id);
                intent.putExtra("title", getString(R.string.title_address_book));
                startActivity(intent);
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // The ad view is null only if addGNAD never ran, so the check protects against a call
            // before or without the banner.
            adView.startAdLoop();
        }
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listenNetWorkAdjust();
        // Logs a fixed event token each time the activity becomes visible again, not only on first
        // creation.
        Adjust.trackEvent(new AdjustEvent("f3c7t3"));
    }
}
