/*
 * Settings screen that shows the name of the current language, taken from
 * QrcodeApplication.langCode. Tapping the language row opens LanguageSettingActivity. Back and the
 * left header button return to CaptureActivity. onCreate sets the Facebook and Twitter keys, then
 * sets the layout and creates the banner, header and tab bar, and finally calls loadView.
 */
package com.sb.qrcode.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lib.utils.FacebookUtils;
import com.lib.utils.TwitterUtils;
import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;

import jp.co.privonia.gnadsdk.banner.GNAdView;

public class SettingActivity extends BasePage implements View.OnClickListener {

	private GNAdView adView;
	private int mLanguageCode = 0;

	private TextView mTvLangUse;
	private RelativeLayout mLayoutLangSetting;


	/**
	 * Returns to the capture screen. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
	 * existing instance of it.
	 */
	private void finishTask() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();

	}

	/**
	 * Maps a language code to its display name: 2 is Chinese, 1 is English, and any other value,
	 * including 0, is Japanese.
	 */
	private String getLanguageFromCode(int langCode){
		String languageName;

		if(langCode == 2){
			languageName = getString(R.string.language_chinese);
		} else if (langCode == 1){
			languageName = getString(R.string.language_english);
		} else {
			languageName = getString(R.string.language_japanese);
		}
		return languageName;
	}

	private void loadView(){
		mLayoutLangSetting = findViewById(R.id.language_setting_layout);
		mTvLangUse = findViewById(R.id.textview_language_use);

		// Set Listener
		leftHeaderButton.setOnClickListener(this);
		mLayoutLangSetting.setOnClickListener(this);

		// The code is read only when the view loads. This screen finishes when it opens language
		// settings, so a later visit builds a new instance that reads the code again.
		mLanguageCode = QrcodeApplication.langCode;
		String languageName = getLanguageFromCode(mLanguageCode);
		mTvLangUse.setText(languageName);
	}

	@Override
	protected void cleanupViews() {
		super.cleanupViews();
	}

	@Override
	public void onBackPressed() {
		// Go to Top
		finishTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.attachheader_imgbtn_leftheader:
				finishTask();
				break;
			case R.id.language_setting_layout:
				Intent intent = new Intent(this, LanguageSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup share facebook and share twitter
		FacebookUtils.setAppId(getString(R.string.fb_app_id));
		TwitterUtils.setConsumerId(getString(R.string.tw_consumkey),
				getString(R.string.tw_Secretkey));
		setContentView(getLayoutResource(R.array.setting_layout));
		initViewComponents();
		// The banner must be created after setContentView, because it is added to a container in
		// this layout.
		adView = BasePage.addGNAD(this);

		setupHeader(true, 1, -1, "", getString(R.string.title_setup));
		setupTabBar(false, false);
		loadView();
	}

	@Override
	protected void onDestroy() {
		// Stops the ad loop before teardown so no ad refresh continues after the screen is gone.
		if(adView != null) {
			adView.stopAdLoop();
		}
		super.onDestroy();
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
	public void onResume() {
		super.onResume();
		if(adView != null) {
			adView.startAdLoop();
		}
		Adjust.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		listenNetWorkAdjust();
		// Reports a fixed Adjust tracking event every time the settings screen starts.
		Adjust.trackEvent(new AdjustEvent("6jfd1q"));
	}
}
