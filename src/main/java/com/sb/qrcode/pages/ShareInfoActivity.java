/*
 * Shows a share menu anchored to the bottom of the screen. Its email button builds a message from
 * the launching intent's extras, hands it to ResultAction, and then closes. onCreate first applies
 * the app-wide language code to the resource configuration so that the layout and strings load in
 * that locale. It then reads the "attach_image" flag, and it wires the buttons only when extras
 * exist.
 */
package com.sb.qrcode.pages;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.lib.utils.ScreenUtil;
import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.utils.ViewUtils;

import java.util.Locale;

public class ShareInfoActivity extends Activity implements View.OnClickListener {

	private Button mBtnEmail;
	private Button mBtnCancel;
	private ScreenUtil mScreenUtil;
	/**
	 * Holds the launching intent's extras. It is null when none were passed, and in that case no
	 * button listeners are set, so shareViaEmail cannot be reached.
	 */
	private Bundle mBundle = null;
	private boolean isAttachImage = false;
	private int mLanguageCode = 0;

	public void loadViewComponent(){
		mBtnEmail = findViewById(R.id.button_email);
		mBtnCancel = findViewById(R.id.button_cancel);
		mBtnEmail.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed(){
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch( view.getId() ){
			case R.id.button_cancel:
				finish();
				break;
			case R.id.button_email:
				shareViaEmail();			
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLanguageCode = QrcodeApplication.langCode;
		String strLang = "";
		// Code 0 selects "ja" and 2 selects "zh"; any other value falls back to "en".
		switch (mLanguageCode) {
			case 0: strLang = "ja";break;
			case 2: strLang = "zh";break;
			default: strLang = "en";break;
		}
		
		//change language
		Locale locale = new Locale( strLang );	
		Configuration config = getResources().getConfiguration();
		config.locale = locale;
		// Must run before setContentView so that the layout and the getString calls below resolve
		// against the new locale.
		getResources().updateConfiguration(config,	null);	
		//create screen util object
		mScreenUtil = new ScreenUtil(this);
		//set content view
		setContentView(mScreenUtil.getResourceID(R.array.menu_share_layout));
		//set title
		setTitle(getString(R.string.text_share));
		//set alignment
		getWindow().setGravity(Gravity.BOTTOM); 
		//get bundle object
		mBundle = getIntent().getExtras();
		if(mBundle==null){
			return;
		}
		// Defaults to false when the extra is absent; TelReaderActivity and TextReaderActivity
		// both pass false explicitly.
		isAttachImage = mBundle.getBoolean("attach_image", false);
		loadViewComponent();
	}
	
	@Override
	protected void onDestroy() {
		if(mBtnEmail!=null){
			ViewUtils.setNullLayout(mBtnEmail);
			mBtnEmail = null;
		}
		if(mBtnCancel!=null){
			ViewUtils.setNullLayout(mBtnCancel);
			mBtnCancel = null;
		}
		mBundle = null;
		
		super.onDestroy();
	}

	public void shareViaEmail(){
		String content = mBundle.getString("content");
		if(content==null){
			content = "";
		}
		// For example, content "hello" becomes "hello", two newlines, then the signature string; a
		// missing content gives just the two newlines and the signature.
		content = content+"\n\n"+getString(R.string.content_signature);
		// Passes the body text, the attach flag and the "url" extra; the activity closes right
		// after handing off.
		new ResultAction(this).sendEmailToAddress(true, "","", content, isAttachImage,mBundle.getString("url"));
		finish();
	}

}
