/*
 * Sets up process-wide state when the app starts and exposes it through static accessors. onCreate
 * opens the preference store, starts Adjust tracking with logging callbacks, caches the
 * connectivity and Wi-Fi services, settles the saved language code, fetches the advertising ID on
 * a worker thread and hooks foreground and background events to TreasureUtils. The static Wi-Fi
 * checks and SaveLang use fields that only onCreate fills, so they work only after the application
 * object has been created. The remaining static getters and setters just hold flags and a Wi-Fi
 * name that other screens share.
 */
package com.sb.qrcode;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sb.qrcode.utils.AppStatusUtils;
import com.sb.qrcode.utils.SharedPreferencesStore;
import com.sb.qrcode.utils.TreasureUtils;

public class QrcodeApplication extends Application {
    /**
     * Application context set in onCreate; the delayed Wi-Fi checks use it to load strings and
     * build toasts.
     */
    private static Context mContext;
    private static boolean isConnectedWifi = false;
    private final String TAG = "logexample";
    private static String mWifiName;
    /**
     * Current language code: 0 for Japanese, 2 for Chinese and 1 for anything else, as chosen in
     * onCreate. SaveLang changes it and persists it.
     */
    public static int langCode = 0;
    private static boolean checkConnectWifi;
    private static WifiManager wifiManager = null;
    private static ConnectivityManager connManager = null;
    private static NetworkInfo mWifi = null;
    private static WifiInfo wifiInfo = null;
    /**
     * Gates the start-app event: onAppGotoForeground records it only after setStartApp(true) has
     * been called.
     */
    private static boolean isStartApp = false;
    private static SharedPreferencesStore sharedStore = null;

    /**
     * Turns on StrictMode, whose penaltyLog setting only logs violations, then configures and
     * starts Adjust. Each callback just writes the response to the log. The deep link listener
     * returns true, so the SDK goes on to open the deferred link. onCreate calls this once, after
     * the preference store exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void AdjustTrack() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        String adjustAppToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(TAG, "Attribution callback called!");
                Log.d(TAG, "Attribution: " + attribution.toString());
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.d(TAG, "Event success callback called!");
                Log.d(TAG, "Event success data: " + eventSuccessResponseData.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.d(TAG, "Event failure callback called!");
                Log.d(TAG, "Event failure data: " + eventFailureResponseData.toString());
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.d(TAG, "Session success callback called!");
                Log.d(TAG, "Session success data: " + sessionSuccessResponseData.toString());
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.d(TAG, "Session failure callback called!");
                Log.d(TAG, "Session failure data: " + sessionFailureResponseData.toString());
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d(TAG, "Deferred deep link callback called!");
                Log.d(TAG, "Deep link URL: " + deeplink);
                return true;
            }
        });

        // Lets Adjust keep sending tracking packages while the app is in the background.
        config.setSendInBackground(true);

        Adjust.addSessionCallbackParameter("sc_foo", "sc_bar");
        Adjust.addSessionCallbackParameter("sc_key", "sc_value");

        Adjust.addSessionPartnerParameter("sp_foo", "sp_bar");
        Adjust.addSessionPartnerParameter("sp_key", "sp_value");

        Adjust.removeSessionCallbackParameter("sc_foo");

        Adjust.removeSessionPartnerParameter("sp_key");

        Adjust.resetSessionCallbackParameters();
        Adjust.resetSessionPartnerParameters();

        // This call must stay last: the config is handed to the SDK here, so every listener and
        // setting has to be on it already.
        Adjust.onCreate(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The store is created first because the language lookup below and the static SaveLang
        // both write through it.
        sharedStore = new SharedPreferencesStore(getApplicationContext());
        mContext = this.getApplicationContext();
        AdjustTrack();


        // Both managers are kept in static fields because checkConnectWifi and checkStatusWifi
        // dereference them later; calling those before onCreate would hit null.
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        // -1 marks a first launch with no saved choice. Only then is the device locale consulted,
        // and the result is saved so later launches reuse it. Example: a device set to "zh" gets
        // 2, which is written back, and the next start reads 2 directly.
        langCode = sharedStore.getIntValueFromPreference("language", -1);

        if (langCode == -1) {
            String deviceLang = getResources().getConfiguration().locale.getLanguage();
            if (deviceLang.equals("ja")) {
                langCode = 0;
            } else if (deviceLang.equals("zh")) {
                langCode = 2;
            } else {
                langCode = 1;
            }
            sharedStore.writeIntValueIntoPreference("language", langCode);
        }

        // getAdvertisingIdInfo blocks on Google Play services, so it runs off the main thread.
        // Until it finishes, or if it throws, getAAID returns the empty string.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAAID = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // A move to the foreground records a start event only once setStartApp(true) has been
        // called; every move to the background records a close event.
        AppStatusUtils.init(this, new AppStatusUtils.AppVisibilityCallback() {
            @Override
            public void onAppGotoForeground() {

                if (isStartApp) {
                    TreasureUtils.getInstance(QrcodeApplication.this).addEvent(TreasureUtils.EVENT_START_APP);
                }
            }

            @Override
            public void onAppGotoBackground() {

                TreasureUtils.getInstance(QrcodeApplication.this).addEvent(TreasureUtils.EVENT_CLOSE_APP);
            }
        });
    }

    /**
     * Advertising ID written by the worker thread started in onCreate; it starts as the empty
     * string.
     */
    private static String mAAID = "";

    public static String getAAID() {
        return mAAID;
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static boolean getIsConnectedWifi() {
        return isConnectedWifi;
    }

    public static void setIsConnectedWifi(boolean isConnected) {
        isConnectedWifi = isConnected;
    }

    public static String getWifiNameConnect() {
        return mWifiName;
    }

    public static void setWifiNameConnect(String nameWifi) {
        mWifiName = nameWifi;
    }

    /**
     * Updates the in-memory code and persists it under the same "language" key that onCreate
     * reads, so the choice survives a restart. It needs onCreate to have run first, because
     * sharedStore is null before that.
     */
    public static void SaveLang(int language) {
        langCode = language;
        sharedStore.writeIntValueIntoPreference("language", langCode);
    }

    public static boolean getCheckConnectWifi() {
        return checkConnectWifi;
    }

    public static void setCheckConnectWifi(boolean isConneted) {
        checkConnectWifi = isConneted;
    }

    public static void setStartApp(boolean started) {
        isStartApp = started;
    }

    /**
     * Waits 8 seconds, then re-reads the Wi-Fi network state and shows an error toast if it is not
     * connected; nothing is shown when it is connected. new Handler() binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static void checkConnectWifi() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (!mWifi.isConnected()) {
                    Log.e("TD", "checkConnectWifi wifi error ");
                    Toast.makeText(mContext, mContext.getString(R.string.scan_wifi_error), Toast.LENGTH_LONG).show();
                }
            }

        }, 8000);
    }

    /**
     * Waits 4 seconds, then compares the current SSID with nameWifi and shows a success or error
     * toast. If Wi-Fi is connected but the SSID is unavailable or empty, it returns with no toast;
     * if Wi-Fi is not connected, it shows the error. Like checkConnectWifi, it needs a thread with
     * a Looper.
     */
    public static void checkStatusWifi(final String nameWifi) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String status;
                mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifiInfo = wifiManager.getConnectionInfo();
                if (mWifi.isConnected()) {

                    if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
                        return;
                    } else {
                        // The SSID may be wrapped in double quotes
                        String nameWifiConnected = wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");

                        // Example: a reported SSID of "\"Home\"" becomes Home after the regex and
                        // matches a nameWifi of "Home". The comparison is exact and
                        // case-sensitive, so "home" would show the error.
                        if (nameWifi.equals(nameWifiConnected)) {
                            status = mContext.getString(R.string.scan_wifi_success);
                            Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
                        } else {
                            status = mContext.getString(R.string.scan_wifi_error);
                            Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
                        }

                    }

                } else {
                    status = mContext.getString(R.string.scan_wifi_error);
                    Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
                }

            }

        }, 4000);

    }
}
