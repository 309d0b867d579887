/*
 * Lets the user pick the app language among Japanese, English and Chinese, stored as codes 0, 1
 * and 2. onCreate reads the current code from QrcodeApplication and marks it. Each row tap updates
 * the check marks, switches the Resources locale at once and refreshes the header texts. Leaving
 * through the header back button or the back key saves the code, sets language_change in
 * preferences and returns to SettingActivity.
 */
package com.sb.qrcode.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lib.utils.ScreenUtil;
import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;

import java.util.Locale;

public class LanguageSettingActivity extends Activity implements View.OnClickListener {

    private ImageView mIvCheckLangChi;
    private ImageView mIvCheckLangJap;
    private ImageView mIvCheckLangEng;
    protected TextView titleView;
    protected Button backButton;

    /**
     * Selected language code: 0 Japanese, 1 English, 2 Chinese, as mapped in
     * refreshToChangeLanguage.
     */
    private int mLanguageCode = 0;
    /**
     * Last applied code; a tap on the row already selected matches it and skips the refresh.
     */
    private int mOldLang = 0;
    private SharedPreferencesStore sharedStore;

    private void backToParentActivity() {
        // Saves the current choice, even when no row was tapped, and writes a language_change
        // value of 1 before reopening SettingActivity.
        QrcodeApplication.SaveLang(mLanguageCode);
        sharedStore.writeIntValueIntoPreference("language_change", 1);
        startActivity(new Intent(this, SettingActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Initialize views
     *
     * @param langCode : old language code
     */
    private void initView(int langCode) {
        RelativeLayout chiLayout = findViewById(R.id.chinese_language_layout);
        RelativeLayout engLayout = findViewById(R.id.english_language_layout);
        RelativeLayout japLayout = findViewById(R.id.japanese_language_layout);
        backButton = findViewById(R.id.attachheader_imgbtn_leftheader);
        titleView = findViewById(R.id.attachheader_img_title);
        chiLayout.setOnClickListener(this);
        engLayout.setOnClickListener(this);
        japLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mIvCheckLangChi = findViewById(R.id.iv_check_chinese);
        mIvCheckLangEng = findViewById(R.id.iv_check_english);
        mIvCheckLangJap = findViewById(R.id.iv_check_japanese);
        titleView.setText(getString(R.string.language_setting));
        // Marks the language that was active on entry.
        setCheckLanguage(langCode);
    }

    private void listenNetWorkAdjust() {
        //Adjust
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        Adjust.setOfflineMode(!isConnected);
    }

    /**
     * Refresh the information on screen to new language
     *
     * @param langCode : new language code
     */
    private void refreshToChangeLanguage(int langCode) {
        String lang;
        // Codes other than 2 and 0 fall back to English; for example, code 2 gives Locale zh and
        // code 5 gives en.
        if (langCode == 2) {
            lang = "zh";
        } else if (langCode == 0) {
            lang = "ja";
        } else {
            lang = "en";
        }
        Locale locale = new Locale(lang);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        // Changes this Resources' locale in place. Only strings read afterwards use it, so the
        // back button and title are re-read below while other views keep their current text.
        getResources().updateConfiguration(config, null);
        // Restores the back button drawable that onClick cleared before the refresh.
        backButton.setBackgroundResource(R.drawable.back_button);
        backButton.setText(getString(R.string.text_back));
        titleView.setText(getString(R.string.language_setting));
    }

    /**
     * Check mark to  layout have touched
     *
     * @param langCode
     */
    private void setCheckLanguage(int langCode) {
        // Exactly one check mark is shown; codes other than 2 and 1 check Japanese.
        if (langCode == 2) {
            mIvCheckLangChi.setBackgroundResource(R.drawable.check);
            mIvCheckLangEng.setBackgroundResource(0);
            mIvCheckLangJap.setBackgroundResource(0);
        } else if (langCode == 1) {
            mIvCheckLangEng.setBackgroundResource(R.drawable.check);
            mIvCheckLangChi.setBackgroundResource(0);
            mIvCheckLangJap.setBackgroundResource(0);
        } else {
            mIvCheckLangJap.setBackgroundResource(R.drawable.check);
            mIvCheckLangChi.setBackgroundResource(0);
            mIvCheckLangEng.setBackgroundResource(0);
        }
    }

    @Override
    public void onBackPressed() {
        backToParentActivity();
        // After saving and starting SettingActivity, the default back handling also runs.
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attachheader_imgbtn_leftheader:
                backToParentActivity();
                break;
            case R.id.chinese_language_layout:
                // Example: with Japanese active (old code 0), tapping Chinese sets 2, redraws the
                // marks and switches to zh. The old code then becomes 2, so a second tap does
                // nothing.
                mLanguageCode = 2;
                if (mLanguageCode != mOldLang) {
                    backButton.setBackgroundResource(0);
                    setCheckLanguage(mLanguageCode);
                    refreshToChangeLanguage(mLanguageCode);
                }
                mOldLang = mLanguageCode;
                break;
            case R.id.english_language_layout:
                mLanguageCode = 1;
                if (mLanguageCode != mOldLang) {
                    backButton.setBackgroundResource(0);
                    setCheckLanguage(mLanguageCode);
                    refreshToChangeLanguage(mLanguageCode);
                }
                mOldLang = mLanguageCode;
                break;
            case R.id.japanese_language_layout:
                mLanguageCode = 0;
                if (mLanguageCode != mOldLang) {
                    backButton.setBackgroundResource(0);
                    setCheckLanguage(mLanguageCode);
                    refreshToChangeLanguage(mLanguageCode);
                }
                mOldLang = mLanguageCode;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ScreenUtil(this).getResourceID(R.array.layout_setting_language));
        sharedStore = new SharedPreferencesStore(this);
        // The old and current codes start equal, so the initial selection is not treated as a
        // change.
        mLanguageCode = QrcodeApplication.langCode;
        mOldLang = mLanguageCode;
        initView(mLanguageCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listenNetWorkAdjust();
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN_LANGUAGE_SETTING");
        Adjust.trackEvent(adjustEvent);
    }

}
