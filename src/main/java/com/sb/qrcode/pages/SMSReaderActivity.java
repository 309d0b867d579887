/*
 * Displays an SMS scan result loaded from a history entry: its numbers, optional subject and
 * optional body. It offers buttons to send an SMS, call, add a contact, share, or open an image
 * screen. onCreate reads the "id" and "from_history" extras, then calls initView and loadData,
 * which builds one labelled row per present field. Each action that needs a runtime permission
 * either shows a dialog leading to the app settings, requests the permission, or runs at once.
 * onRequestPermissionsResult later repeats the action that was waiting. The banner ad loop runs
 * between onResume and onPause.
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
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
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

/**
 * Simply displays the sms number, subject and body data.
 */
public class SMSReaderActivity extends BasePage implements View.OnClickListener {

	/**
	 * Every banner created by addGNAD is given this app id.
	 */
	private static String APP_ID = "YOUR_PRIVONIA_APP_ID";
	private GNAdView adView;

	/**
	 * Decides where backToMain and the forwarded screens send the user back to: HistoryActivity
	 * when true, CaptureActivity otherwise.
	 */
	private boolean isCalledFromHistory = false;
	private LinearLayout llSMS;
	private Button btnSendSMS;
	private Button btnCall;
	private Button btnAddContact;
	/**
	 * isAddContact and isShareEvent share REQUEST_READ_CONTACTS, so they record which contacts
	 * action started the request. Each setter clears the other flag, so at most one is true.
	 */
	private boolean isAddContact;
	private boolean isShareEvent;
	private SMSParsedResult smsResult;
	private ResultAction action;

	private HistoryDB db;
	/**
	 * History row id from the "id" extra, which defaults to -1 when absent. If the intent has no
	 * extras at all, the field keeps its default of 0.
	 */
	private int id;
	private HistoryItem historyItem;

	/**
	 * Builds a 300x250 banner that reacts to tap and flick and adds it to the layoutGNAD320x250
	 * container so it fills that container. The container is looked up in the current content
	 * view, so call this only after setContentView.
	 */
	public static GNAdView addGNAD(final Activity activity) {
		GNAdView adView = new GNAdView(activity, GNAdSize.W300H250, GNTouchType.TAP_AND_FLICK);
		adView.setAppId(APP_ID);
		final LinearLayout parentView = activity.findViewById(R.id.layoutGNAD320x250);
		parentView.addView(adView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return adView;
	}

	/**
	 * Goes back to history or to capture. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above
	 * an existing instance of the target. The slide-left animation mirrors the forward transition.
	 */
	private void backToMain() {
		Intent intent = null;
		if(isCalledFromHistory == false) {
			intent = new Intent(this, CaptureActivity.class);
		} else {
			intent = new Intent(this, HistoryActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Builds the share text from the formatted numbers, then the subject, then the body. ZXing's
	 * maybeAppend skips null or empty values and puts a newline before each later entry. Returns
	 * an empty string when no result was loaded.
	 */
	private String getAllContentToShare(){
		final StringBuilder shareContent = new StringBuilder();
		if (smsResult == null) {
			return shareContent.toString();
		}
		String [] phoneNumber = smsResult.getNumbers();
		String [] formatNumber = new String[phoneNumber.length];
		for(int i=0;i<phoneNumber.length;i++){
			formatNumber[i] = PhoneNumberUtils.formatNumber(phoneNumber[i]);
		}
		ParsedResult.maybeAppend(formatNumber, shareContent);
		ParsedResult.maybeAppend(smsResult.getSubject(), shareContent);
		ParsedResult.maybeAppend(smsResult.getBody(), shareContent);
		return shareContent.toString();
	}

	/**
	 * Checks storage permission before opening ImageReaderActivity. The granted path passes the
	 * same extras as the REQUEST_WRITE_STORAGE branch of onRequestPermissionsResult, so change
	 * both together.
	 */
	private void startImageScreen() {
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showDialog(this,
						getResources().getString(R.string.allow_storage),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package",
										getPackageName(), null));
								startActivity(intent);
							}
						});
			} else {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								RequestCode.REQUEST_WRITE_STORAGE);
			}
		} else {
			Intent intent = new Intent(this, ImageReaderActivity.class);
			intent.putExtra("from_history", isCalledFromHistory);
			intent.putExtra("from", "sms_reader");
			// historyItem is null when loadData did not load an entry, and then no image path is
			// sent.
			intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
			intent.putExtra("content",getAllContentToShare());
			intent.putExtra("id", id);
			intent.putExtra("title", getString(R.string.title_SNS));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

	@Override
	protected void flashShareButton(){
		super.flashShareButton();
		isAddContact = false;
		// These flags tell onRequestPermissionsResult to open the share screen rather than the
		// address book once READ_CONTACTS is granted.
		isShareEvent = true;
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.READ_CONTACTS) !=PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this,
							Manifest.permission.READ_CONTACTS)) {
				showDialog(this,
						getResources().getString(R.string.allow_contact),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package",
										getPackageName(), null));
								startActivity(intent);
							}
						});
			} else {
				ActivityCompat
						.requestPermissions(
								SMSReaderActivity.this,
								new String[] { Manifest.permission.READ_CONTACTS },
								RequestCode.REQUEST_READ_CONTACTS);
			}
		} else {
			Intent intent = new Intent(this, ShareInfoActivity.class);
			intent.putExtra("content", getAllContentToShare());
			intent.putExtra("from_activity", "sms_reader");
			intent.putExtra("id", id);
			intent.putExtra("attach_image",false);
			startActivity(intent);
		}
	}

	/**
	 * Called from onCreate after initViewComponents and setupHeader. The header buttons it wires
	 * up come from BasePage.
	 */
	public void initView(){
		llSMS = findViewById(R.id.ll_sms_main);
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
	 * Loads the history entry for id and fills llSMS with rows. Nothing is shown when id is -1.
	 * For example, numbers {"111","222"} build "111, 222, ", and the last two characters are
	 * removed to give "111, 222".
	 */
	public void loadData(){
		if(db == null) {
			db = new HistoryDB(this);
		}
		if (id != -1) {
			historyItem = db.getItem(id);
			// The cast requires that the stored text parses as an SMS result.
			smsResult = (SMSParsedResult) ResultHandlerFactory.makeResultHandler(this, historyItem.getResult()).getDisplayContents();
			String numbers = "";
			for(int i = 0;i < smsResult.getNumbers().length;i++) {
				numbers += smsResult.getNumbers()[i]+", ";
			}
			if(numbers.length() > 2) {
				numbers = numbers.substring(0,numbers.length()-2);
			}

			// A subject or body counts as present only when it is neither null nor empty.
			boolean hasSubject = smsResult.getSubject() == null || smsResult.getSubject().length() <= 0?false:true;
			boolean hasMessage = smsResult.getBody() == null || smsResult.getBody().length() <= 0?false:true;
			// The row width comes from an integer resource that screenUtil chooses for the current
			// screen.
			int width = getResources().getInteger(screenUtil.getResourceID(R.array.sms_width));
			// The boolean argument is true only for the last row added. That is the number row
			// when there is no subject and no body, the subject row when there is no body, and
			// otherwise the body row.
			ViewUtils.addViewtoLayout(this, screenUtil, llSMS, getString(R.string.sms_number)
					, numbers, hasMessage == false && hasSubject == false, width);
			if(hasSubject == true) {
				ViewUtils.addViewtoLayout(this, screenUtil, llSMS, getString(R.string.email_title)
						, smsResult.getSubject(), hasMessage == false, width);
			}
			if(hasMessage == true) {
				ViewUtils.addViewtoLayout(this, screenUtil, llSMS, getString(R.string.sms_content)
						, smsResult.getBody(), true, width);
			}
		}
	}

	public void makeCallPhone(){
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this,
							Manifest.permission.CALL_PHONE)) {
				showDialog(this,
						getResources().getString(R.string.allow_phone),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package",
										getPackageName(), null));
								startActivity(intent);
							}
						});
			} else {
				ActivityCompat
						.requestPermissions(
								SMSReaderActivity.this,
								new String[] { Manifest.permission.CALL_PHONE },
								RequestCode.REQUEST_PHONE_CALL);
			}
		} else {
			// Only the first number is dialled, and nothing happens when the result has no
			// numbers.
			if(smsResult != null && smsResult.getNumbers() != null && smsResult.getNumbers().length >0){
				action.dialPhone(smsResult.getNumbers()[0]);
			}
		}
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.attachheader_imgbtn_leftheader:
				backToMain();
			break;
			case R.id.attachheader_imgbtn_rightheader:
				startImageScreen();
				break;
			case R.id.btnSendSMS:
				sendSMS();
			break;
			case R.id.btnCall:
				makeCallPhone();
			break;
			case R.id.btnAddContact:
				isShareEvent = false;
				isAddContact = true;
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat
							.shouldShowRequestPermissionRationale(
									this,
									Manifest.permission.READ_CONTACTS)) {
						showDialog(this, getResources().getString(R.string.allow_contact), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.fromParts("package", getPackageName(), null));
										startActivity(intent);
									}
								});
					} else {
						ActivityCompat
								.requestPermissions(
										this,
										new String[]{Manifest.permission.READ_CONTACTS},
										RequestCode.REQUEST_READ_CONTACTS);
					}
				}else {
					// Finishing here replaces this screen with the address book. The id and the
					// history flag go along so the next screen can return the right way.
					Intent intent = new Intent(this, AddressBookViewActivity.class);
					intent.putExtra("from", "sms_reader");
					intent.putExtra("id", id);
					intent.putExtra("from_history",isCalledFromHistory);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of calls matters: layout, then BasePage views, then the banner container,
		// header and extras, and only then initView and loadData, which depend on them.
		setContentView(getLayoutResource(R.array.display_sms_layout));
		initViewComponents();
		adView = addGNAD(this);
		setupHeader(true, 1, 1, getString(R.string.button_image_text),getString(R.string.title_SNS));
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// The extras must be read before loadData, which uses id.
			id = extras.getInt("id",-1);
			isCalledFromHistory = extras.getBoolean("from_history",false);
		}
		initView();
		loadData();
		setupTabBar(false,true);
		removeAds(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases references once the activity is destroyed. Nothing may use these fields after
		// this point.
		llSMS = null;
		btnSendSMS = null;
		btnCall = null;
		btnAddContact = null;
		historyItem = null;
		smsResult = null;
		db = null;
		action = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adView != null) {
			adView.stopAdLoop();
		}
		Adjust.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the first grant result is checked. On denial no action runs and only the superclass
		// is notified.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
				if(isAddContact == true) {
					Intent intent = new Intent(this,AddressBookViewActivity.class);
					intent.putExtra("from", "sms_reader");
					intent.putExtra("id", id);
					intent.putExtra("from_history",isCalledFromHistory);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}
				// Uses the same extras as the granted branch of flashShareButton.
				if(isShareEvent == true){
					Intent intent = new Intent(SMSReaderActivity.this,ShareInfoActivity.class);
					intent.putExtra("content", getAllContentToShare());
					intent.putExtra("from_activity", "sms_reader");
					intent.putExtra("id", id);
					intent.putExtra("attach_image",false);
					startActivity(intent);
				}
			}
			if (requestCode == RequestCode.REQUEST_SEND_SMS) {
				if(smsResult != null && smsResult.getNumbers() != null && smsResult.getNumbers().length >0){
					action.sendSMS(smsResult.getNumbers()[0], smsResult.getBody());
				}
			}
			if (requestCode == RequestCode.REQUEST_PHONE_CALL) {
				if(smsResult != null && smsResult.getNumbers() != null && smsResult.getNumbers().length >0){
					action.dialPhone(smsResult.getNumbers()[0]);
				}
			}
			if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
				// Repeats the granted path of startImageScreen after the permission arrives.
				Intent intent = new Intent(this, ImageReaderActivity.class);
				intent.putExtra("from_history", isCalledFromHistory);
				intent.putExtra("from", "sms_reader");
				intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
				intent.putExtra("content",getAllContentToShare());
				intent.putExtra("id", id);
				intent.putExtra("title", getString(R.string.title_SNS));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView != null) {
			// The ad loop restarts each time the screen returns to the foreground and stops again
			// in onPause.
			adView.startAdLoop();
		}
		Adjust.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		listenNetWorkAdjust();
		// Reports a fixed Adjust tracking event every time the screen starts.
		Adjust.trackEvent(new AdjustEvent("n2ocgg"));
	}

	/**
	 * Sends to the first number only, with the body prefilled. Does nothing when no numbers were
	 * loaded.
	 */
	public void sendSMS(){
		if(smsResult != null && smsResult.getNumbers() != null && smsResult.getNumbers().length >0){
			action.sendSMS(smsResult.getNumbers()[0], smsResult.getBody());
		}
	}
}
