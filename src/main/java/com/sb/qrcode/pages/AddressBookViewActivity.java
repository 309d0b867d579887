/*
 * Shows one saved scan (SMS, phone or email) as contact rows and lets the user add it as a new
 * contact or merge it into an existing one. onCreate reads the history id and the source tag
 * `from`, then loadData fetches the item from HistoryDB and parses it. loadData fills exactly one
 * of the three result fields, and addNewContact later reads that field. Both buttons go through
 * the WRITE_CONTACTS permission check; isAdd/isUpdate remember which button asked, so an approved
 * request can repeat the action. Back and the header's right button return to the reader page that
 * matches `from`.
 */
package com.sb.qrcode.pages;

import android.Manifest;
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
import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandler;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;
import com.sb.qrcode.utils.ViewUtils;

import jp.co.privonia.gnadsdk.banner.GNAdView;

public class AddressBookViewActivity extends BasePage implements
		View.OnClickListener {
	private TextView tvTitle, tvContactName;
	private Button btnAdd, btnUpdate;
	/**
	 * Only the result matching `from` is set by loadData; the other two stay null, and
	 * addNewContact checks them in this order.
	 */
	private SMSParsedResult smsResult = null;
	private TelParsedResult telResult = null;
	private EmailAddressParsedResult emailResult = null;
	private LinearLayout llAddress, llWebsite, llCompany,llPhoneNumber, llEmailAddress;
	private HistoryDB db;
	private HistoryItem historyItem;
	/**
	 * Holds "sms_reader", "tel_reader" or anything else; every other value, including the empty
	 * default, is handled as the email case here and in finishTask.
	 */
	private String from = "";
	/**
	 * A value of -1 makes loadData skip loading entirely.
	 */
	private int id;
	private boolean isCalledFromHistory = false;
	private GNAdView adView;

	@Override
	protected void cleanupViews() {
		llPhoneNumber = null;
		llEmailAddress = null;
		btnAdd = null;
		btnUpdate = null;
		tvContactName = null;
		historyItem = null;
		db = null;
		super.cleanupViews();
	}

	/**
	 * Record which button started the last contact action, so onRequestPermissionsResult can
	 * repeat it once permission is granted.
	 */
	private boolean isAdd = false;
	private boolean isUpdate = false;
	public void initView() {
		// The title, contact name and the address, website and company rows are hidden, so only
		// the phone or email section can show.
		tvTitle = findViewById(R.id.lblTitle);
		tvTitle.setVisibility(View.GONE);
		llPhoneNumber = findViewById(R.id.llPhoneNumber);
		llEmailAddress = findViewById(R.id.llEmailAddress);
		llAddress = findViewById(R.id.llAddress);
		llAddress.setVisibility(View.GONE);
		llWebsite = findViewById(R.id.llWebsite);
		llWebsite.setVisibility(View.GONE);
		llCompany = findViewById(R.id.llCompany);
		llCompany.setVisibility(View.GONE);
		btnAdd = findViewById(R.id.btnAddNew);
		btnUpdate = findViewById(R.id.btnUpdate);
		tvContactName = findViewById(R.id.lblContact);
		tvContactName.setVisibility(View.GONE);

		btnAdd.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		// rightHeaderButton is set by initViewComponents, so this must run after it.
		rightHeaderButton.setOnClickListener(this);
	}

	private void loadData() {
		Result result = null;
		// Reuses an existing HistoryDB connection and creates one only when needed.
		if(db == null){
			db = new HistoryDB(this);
		}
		if (id != -1) {
			historyItem = db.getItem(id);
			result = historyItem.getResult();
			// The factory picks a handler from the stored Result; the casts below assume `from`
			// matches the kind of result that was saved.
			ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, result);
			// Row width comes from an integer resource chosen by screenUtil for the current
			// screen.
			int width = getResources().getInteger(screenUtil.getResourceID(R.array.contact_width));

			if (from.equals("sms_reader")) {
				smsResult = (SMSParsedResult) resultHandler.getDisplayContents();
				String[] numbers = smsResult.getNumbers();
				if (numbers != null && numbers.length > 0) {

					// Adds one labelled row per number and flags only the final one; with three
					// numbers, i=0 and i=1 pass false and i=2 passes true.
					for (int i = 0; i < numbers.length; i++) {
						boolean isLast = false;
						if (i == numbers.length - 1) {
							isLast = true;
						}
						ViewUtils.addViewtoLayout(AddressBookViewActivity.this, screenUtil, llPhoneNumber, getString(R.string.c_phone), numbers[i], isLast, width);
					}

				} else {
					// With no numbers the whole phone section is hidden rather than left empty.
					llPhoneNumber.setVisibility(View.GONE);
				}
			} else if(from.equals("tel_reader")) {
				telResult = (TelParsedResult) resultHandler.getDisplayContents();
				if (telResult.getNumber() != null) {
					ViewUtils.addViewtoLayout(AddressBookViewActivity.this, screenUtil, llPhoneNumber, getString(R.string.c_phone), telResult.getNumber(),true, width);
				} else {
					llPhoneNumber.setVisibility(View.GONE);
				}
			}else{
				emailResult = (EmailAddressParsedResult) resultHandler.getDisplayContents();
				if (emailResult.getEmailAddress() != null){
					// The email branch fills llEmailAddress and leaves llPhoneNumber untouched.
					ViewUtils.addViewtoLayout(AddressBookViewActivity.this, screenUtil, llEmailAddress, getString(R.string.c_email, 60), emailResult.getEmailAddress(), true, width);
				} else {
					llEmailAddress.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops the banner's ad loop while the page is not visible; onResume starts it again.
		super.onPause();
		if (adView != null) {
			adView.stopAdLoop();
		}
		Adjust.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sets Adjust's offline mode from current connectivity before tracking the event, so the
		// event is queued when there is no network.
		listenNetWorkAdjust();
		AdjustEvent adjustEvent = new AdjustEvent("f3c7t3");
		Adjust.trackEvent(adjustEvent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.startAdLoop();
		}
		Adjust.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutResource relies on screenUtil, which BasePage.onCreate creates, so
		// super.onCreate has to run first.
		setContentView(getLayoutResource(R.array.display_addressbook_layout));
		// Must follow setContentView, because it looks up the header and share views in the
		// inflated layout.
		this.initViewComponents();

		// addGNAD adds the banner to layoutGNAD, so the layout must already be set.
		adView = addGNAD(this);
		// initialize tab bar
		setupTabBar(false, false);
		// initialize custom view
		initView();
		// initialize header and title
		setupHeader(true, -1, 1, getString(R.string.c_right_more), getString(R.string.c_title_more));

		Bundle bundle = getIntent().getExtras();
		// Without extras, `from` stays empty, which later selects the email path.
		if (bundle != null) {
			id = bundle.getInt("id", -1);
			isCalledFromHistory = bundle.getBoolean("from_history", false);
			from = bundle.getString("from", "");
		}
		// loadData depends on the extras read above.
		loadData();
	}

	private void addNewContact(boolean isAddNew){
		// With permission already granted, the contact is written straight away; otherwise either
		// the explanation dialog or the system request is shown.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			// When Android says a rationale should be shown, no new request is made; the dialog's
			// OK button opens this app's system settings page instead.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_CONTACTS)) {
				//Show dialog explaining why we needed this permission on the app to work
				showDialog(AddressBookViewActivity.this,
						getResources().getString(R.string.allow_contact),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});

			} else {
				//Request permission
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_CONTACTS},
						RequestCode.REQUEST_WRITE_CONTACTS);
			}
		} else {
			// Arguments go by position: phone numbers are the third argument, email addresses the
			// fifth, and isAddNew chooses between adding and updating.
			ResultAction action = new ResultAction(this);
			// loadData sets at most one of the three results. With none loaded nothing is added.
			if (smsResult != null) {
				action.addContact(null, null, smsResult.getNumbers(), null, null, null, null, null, null, null, null, null, null,null, isAddNew);
			}
			else if (telResult != null) {
				// The single phone number is wrapped in a one-element array because addContact
				// takes arrays.
				String[] phones = {telResult.getNumber()};
				action.addContact(null, null, phones, null, null, null, null, null, null, null, null, null,null, null, isAddNew);
			}
			else if (emailResult != null) {
				String[] email = {emailResult.getEmailAddress()};
				action.addContact(null, null, null, null, email, null, null, null, null, null, null, null,null, null, isAddNew);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Acts only on a grant for this page's contacts request; a denial or a different request
		// code does nothing here.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == RequestCode.REQUEST_WRITE_CONTACTS) {
			if(isAdd) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addNewContact(true);
					}
				});
			}
			// onClick always sets one of the two flags and clears the other, so at most one retry
			// runs.
			if(isUpdate) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addNewContact(false);
					}
				});

			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private void finishTask(){
		Intent intent;
		// Uses the same `from` mapping as loadData and passes back the id and from_history flag,
		// so the reader page reopens the same item.
		if (from.equals("sms_reader")) {
			intent = new Intent(this, SMSReaderActivity.class);
		} else if (from.equals("tel_reader")) {
			intent = new Intent(this, TelReaderActivity.class);
		} else{
			intent = new Intent(this, EmailAddressReaderActivity.class);
		}
		intent.putExtra("id", id);
		intent.putExtra("from_history", isCalledFromHistory);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		// finish removes this page, so the reader is not stacked on top of it.
		finish();
	}
	@Override
	public void onClick(View v) {
		Runnable runnable;
		// Both contact buttons set their flag before running, so a later permission grant knows
		// which action to repeat.
		switch (v.getId()) {
		case R.id.btnAddNew:
			isAdd = true;
			isUpdate = false;
			runnable = new Runnable() {
				@Override
				public void run() {
					// Add new contact
					addNewContact(true);
				}
			};
			runOnUiThread(runnable);
			break;
		case R.id.btnUpdate:
			isAdd = false;
			isUpdate = true;
			runnable = new Runnable() {
				@Override
				public void run() {
					addNewContact(false);
				}
			};
			runOnUiThread(runnable);
			break;
		// The header's right button leaves the page the same way as Back.
		case R.id.attachheader_imgbtn_rightheader:
			finishTask();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling, so Back opens the reader page again instead of just
		// popping this one.
		finishTask();
	}


}
