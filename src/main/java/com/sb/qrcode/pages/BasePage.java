/*
 * Common base activity for the app's pages: it sets up the header buttons, the optional bottom tab
 * bar, the ad banner, the dialog builder and the app locale. onCreate must run before subclass
 * setup, since it creates screenUtil, prefsStore and the shared AlertDialog.Builder, and applies
 * the language from QrcodeApplication.langCode. Subclasses call setContentView, then
 * initViewComponents, then setupTabBar and setupHeader, which rely on the header views found by
 * initViewComponents. Tab touches go through onTouch, which highlights on press and navigates on
 * release, finishing the current page. onDestroy runs cleanupViews, which subclasses extend by
 * clearing their own views before calling super.
 */
package com.sb.qrcode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.lib.utils.ScreenUtil;
import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;
import com.sb.qrcode.utils.ViewUtils;

import java.util.Locale;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;
import jp.norvemex.mb.AdCallback;

public class BasePage extends Activity implements View.OnTouchListener , AdCallback{
    /**
     * Filled only when setupTabBar gets both flags true; setBackground indexes this array, so tab
     * highlighting depends on that setup.
     */
    private ImageButton[] listTab = new ImageButton[5];
    protected LinearLayout tabBarPanel;
    protected LinearLayout shareTabBarPanel;
    protected Button leftHeaderButton;
    protected Button rightHeaderButton;
    protected TextView titleText;
    protected RelativeLayout friendsHeader;
    protected ImageButton shareButton;
    protected SharedPreferencesStore prefsStore;
    public AlertDialog alert;
    public AlertDialog.Builder builder;
    protected int language = 0;
    protected ScreenUtil screenUtil;
    /**
     * Static, so the value picked by the last addGNAD call is shared across all pages and kept for
     * language codes outside 0 to 2.
     */
    private static String APP_ID  = "1000881";

    protected void setupTabBar(boolean useTabBar, boolean isHistory) {
        tabBarPanel = findViewById(R.id.attacktabbar_ll_bkgpanel);
        shareTabBarPanel = findViewById(R.id.attacktabbar_share_ll_bkgpanel);

        // Three outcomes: history with tab bar shows the main bar and wires all five tabs, history
        // without it shows only the share bar, and a non-history page hides both bars.
        if (isHistory) {
            if (useTabBar) {
                tabBarPanel.setBackgroundResource(R.drawable.navigation_bg);
                tabBarPanel.setVisibility(View.VISIBLE);
                shareTabBarPanel.setVisibility(View.GONE);
                shareTabBarPanel.setBackgroundResource(0);
                listTab[0] = findViewById(R.id.attacktabbar_btn_1);
                listTab[1] = findViewById(R.id.attacktabbar_btn_2);
                listTab[2] = findViewById(R.id.attacktabbar_btn_3);
                listTab[3] = findViewById(R.id.attacktabbar_btn_4);
                listTab[4] = findViewById(R.id.attacktabbar_btn_5);
                for (int i = 0; i < listTab.length; i++) {
                    listTab[i].setOnTouchListener(this);
                }
            } else {
                tabBarPanel.setVisibility(View.GONE);
                tabBarPanel.setBackgroundResource(0);
                shareTabBarPanel.setVisibility(View.VISIBLE);
                shareTabBarPanel.setBackgroundResource(R.drawable.navigation_bg);
            }
        } else {
            tabBarPanel.setVisibility(View.GONE);
            tabBarPanel.setBackgroundResource(0);
            shareTabBarPanel.setVisibility(View.GONE);
            shareTabBarPanel.setBackgroundResource(0);
        }
        // The favorites layout is hidden on every page, whatever the flags.
        RelativeLayout layout = findViewById(R.id.layout_favorite);
        layout.setVisibility(View.GONE);
    }

    private void setBackground(int position, boolean isTouch) {
        if (isTouch) {
            listTab[position].setBackgroundResource(R.drawable.icon_tap);
        } else {
            listTab[position].setBackgroundResource(0);
        }
    }

    /**
     * Empty hooks for subclasses; onTabReleased runs when the left header or share button is
     * released, and onTab3Clicked when tab 3 is released.
     */
    protected void onTabReleased() {

    }

    protected void onTab3Clicked() {

    }

    /**
     * On press the touched tab gets the tap background; on release it is cleared and the tab's
     * action runs. Any action other than a release returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.attacktabbar_btn_1:
                    setBackground(0, true);
                    break;
                case R.id.attacktabbar_btn_2:
                    setBackground(1, true);
                    break;
                case R.id.attacktabbar_btn_3:
                    setBackground(2, true);
                    break;
                case R.id.attacktabbar_btn_4:
                    setBackground(3, true);
                    break;
                case R.id.attacktabbar_btn_5:
                    setBackground(4, true);
                default:
                    break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.attacktabbar_btn_1:
                    setBackground(0, false);
                    // The information page receives the calling page's class name and language,
                    // and this page finishes.
                    Intent intent = new Intent(BasePage.this, InformationActivity.class);
                    intent.putExtra("class", this.getClass().getName());
                    intent.putExtra("language", language);
                    startActivity(intent);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finish();
                    return true;
                case R.id.attacktabbar_btn_2:
                    setBackground(1, false);
                    Intent settingPage = new Intent(BasePage.this, SettingActivity.class);
                    settingPage.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(settingPage);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finish();
                    return true;
                case R.id.attacktabbar_btn_3:
                    setBackground(2, false);
                    onTab3Clicked();
                    return true;
                case R.id.attacktabbar_btn_4:
                    setBackground(3, false);
                    return true;
                case R.id.attacktabbar_btn_5:
                    setBackground(4, false);
                    Intent historyPage = new Intent(BasePage.this, HistoryActivity.class);
                    startActivity(historyPage);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    finish();
                    return true;
                // The share case has no return, so it flashes the button and then also calls
                // onTabReleased.
                case R.id.attacktabbar_btn_share:
                    flashShareButton();
                case R.id.attachheader_imgbtn_leftheader:
                    onTabReleased();
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Clears the root view through ViewUtils, drops the header and tab references and requests a
     * garbage collection; after this call none of those fields may be used.
     */
    protected void cleanupViews() {
        ViewUtils.cleanupView(this, R.id.root);
        friendsHeader = null;
        listTab = null;
        tabBarPanel = null;
        shareTabBarPanel = null;
        leftHeaderButton = null;
        rightHeaderButton = null;
        titleText = null;
        shareButton = null;
        System.gc();
    }

    @Override
    protected void onDestroy() {
        cleanupViews();
        super.onDestroy();
    }

    /**
     * A tag of -1 hides a header button with INVISIBLE, which keeps its space; any other right tag
     * shows the button with rightHeaderText. Requires initViewComponents to have run when
     * showHeader is true.
     */
    protected void setupHeader(boolean showHeader, int leftButtonTag,
                               int rightButtonTag, String rightHeaderText, String title) {
        if (!showHeader) {
            friendsHeader = findViewById(R.id.header_friends);
            friendsHeader.setVisibility(View.GONE);
        } else {
            if (leftButtonTag == -1) {
                leftHeaderButton.setVisibility(View.INVISIBLE);
            }
            if (rightButtonTag == -1) {
                rightHeaderButton.setVisibility(View.INVISIBLE);
            } else {
                rightHeaderButton.setVisibility(View.VISIBLE);
                rightHeaderButton.setText(rightHeaderText);
            }
            titleText.setText(title);
        }
    }

    /**
     * Shows the tap background on the share button and clears it 100 ms later through a Handler on
     * the calling thread's looper.
     */
    protected void flashShareButton() {
        shareButton.setBackgroundResource(R.drawable.icon_tap);
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareButton.setBackgroundResource(0);
            }
        }, 100);
    }

    public int getLayoutResource(int resoureId) {
        return screenUtil.getResourceID(resoureId);
    }

    /**
     * Builds a 320x50 banner, picks the app id by language code (0, 1 or 2) and fills layoutGNAD
     * with it; the caller keeps the returned view to start and stop its ad loop.
     */
    public static GNAdView addGNAD(Activity activity) {
        final GNAdView adView = new GNAdView(activity, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
        switch (QrcodeApplication.langCode){
            case 0: //JAPANESE
                APP_ID = "1000881";
                break;
            case 1: //ENGLISH
                APP_ID = "1000847";
                break;
            case 2: //CHINESE
                APP_ID = "1000845";
                break;
        }
        adView.setAppId(APP_ID);
        LinearLayout layoutGnad = activity.findViewById(R.id.layoutGNAD);
        layoutGnad.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return adView;
    }

    public void removeAds(Activity activity) {
        LinearLayout llAds = findViewById(R.id.llAds);
        llAds.setVisibility(View.GONE);
    }

    public void initViewComponents() {
        leftHeaderButton = findViewById(R.id.attachheader_imgbtn_leftheader);
        rightHeaderButton = findViewById(R.id.attachheader_imgbtn_rightheader);
        titleText = findViewById(R.id.attachheader_img_title);
        shareButton = findViewById(R.id.attacktabbar_btn_share);
        shareButton.setOnTouchListener(this);
    }

    /**
     * Maps language code 2 to Chinese, 0 to Japanese and anything else to English, then updates
     * the resource configuration so later string lookups in this activity use that locale.
     */
    public void setLanguage() {
        language = QrcodeApplication.langCode;
        String languageCode;
        switch (language) {
            case 2:
                languageCode = "zh";
                break;
            case 0:
                languageCode = "ja";
                break;
            default:
                languageCode = "en";
                break;
        }
        Locale locale = new Locale(languageCode);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
    }

    @Override
    protected void onResume() {
        // Closes a dialog that is still open, for example the permission dialog after the user
        // returns from the settings page.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        super.onResume();
    }

    /**
     * Reuses the single builder from onCreate, so it must not be called before onCreate; each call
     * replaces `alert` with a new dialog.
     */
    public void showDialog(Context context, String msg,DialogInterface.OnClickListener ok) {
        builder.setMessage(msg).setPositiveButton(getResources().getString(R.string.OK),ok);
        alert = builder.create();
        alert.show();
    }

    public void listenNetWorkAdjust() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as offline when there is no active network or the active one is not connected.
        boolean isOffline = (connManager.getActiveNetworkInfo() == null || !connManager.getActiveNetworkInfo().isConnected());
        Adjust.setOfflineMode(isOffline);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenUtil, prefsStore, the locale and the builder are ready before any subclass code
        // that follows super.onCreate.
        screenUtil = new ScreenUtil(this);
        getWindow().setWindowAnimations(65536);
        prefsStore = new SharedPreferencesStore(this);
        this.setLanguage();
        builder = new AlertDialog.Builder(new ContextThemeWrapper(
                BasePage.this, android.R.style.Theme_Holo_Light));
    }

    @Override
    public void didReceiveAd() {

    }

    @Override
    public void didReceiveEmptyAd() {

    }

    @Override
    public void didFailToReceiveAdWithError() {

    }
}
