/*
 * Collects device, carrier and network details and records them as analytics events through the
 * TreasureData SDK. getInstance lazily creates one shared instance, whose constructor configures
 * the SDK and reads the advertising id once. Each addEvent call then re-reads the carrier, local
 * IP and network type, builds a flat record, adds it to a fixed table and asks the SDK to upload
 * it at once. getNetworkType and getNetworkClass together turn the current connection into "2G",
 * "3G", "4G", "Wifi", "Unknown" or an empty string.
 */
package com.sb.qrcode.utils;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.treasuredata.android.TreasureData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class TreasureUtils {
    private Context mContext;
    /**
     * Carrier, IP and network type are overwritten on every addEvent call, while aaid is read once
     * in initTreasure and reused for every event.
     */
    private String mIP = "";
    private String mNetworkType = "";
    private String aaid = "";
    private TreasureData td;
    private String mCarrier = "";
    private static TreasureUtils mInstance;

    public static final String EVENT_CLOSE_APP = "end_app";
    public static final String EVENT_START_APP = "start_app";

    public static final String EVENT_SCAN_QR = "scan_qr";

    /**
     * Later calls return the first instance and ignore their context argument. The constructor is
     * public, so other callers can still create extra instances, and each of these runs
     * initTreasure again.
     */
    public static TreasureUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new TreasureUtils(mContext);
        }
        return mInstance;
    }

    public TreasureUtils(Context context) {
        this.mContext = context;

        initTreasure();
    }

    private void initTreasure() {

        // The endpoint and encryption key are static SDK settings applied before the shared
        // instance is created; the API key comes from a string resource.
        TreasureData.initializeApiEndpoint("https://in.treasuredata.com");
        TreasureData.initializeEncryptionKey("YOUR_ENCRYPTION_KEY");
        TreasureData.disableLogging();
        String mTDKey = mContext.getString(R.string.td_api_key);

        td = TreasureData.initializeSharedInstance(mContext, mTDKey);

        td.setDefaultDatabase("softbank_addmp");

        // Read only here, so addEvent reuses this value instead of fetching the advertising id
        // again.
        aaid = QrcodeApplication.getAAID();

    }

    public void addEvent(String event) {
        // Refreshed on each call so that the record reflects the connection at the time of the
        // event.
        mCarrier = getCarrier();
        mIP = getLocalIpAddress();
        mNetworkType = getNetworkType();

        Map<String, Object> recordData = new HashMap<String, Object>();

        recordData.put("app_name", "QR");
        recordData.put("event", event);
        // Both values pass through capitalize, so a model such as "sm-g950f" is recorded as
        // "Sm-g950f".
        recordData.put("td_device", getDeviceName(true));
        recordData.put("td_model", getDeviceName(false));
        String osVer = Build.VERSION.RELEASE;
        recordData.put("td_os_type", "Android");
        recordData.put("td_os_ver", osVer);

        recordData.put("td_uuid", td.getUUID(mContext));

        // The advertising id is sent under the key idfa.
        recordData.put("idfa", aaid);
        recordData.put("carrier", mCarrier);

        recordData.put("ip", mIP);
        recordData.put("network_type", mNetworkType);

        // The record is added and an upload is requested right away, so this class sends events
        // one at a time rather than collecting a batch.
        td.addEvent("dmp_otousanapp_mobile_app", recordData);

        td.uploadEvents();

        Log.e("TD", "event: " + event + " carrier: " + mCarrier + ", IP: " + mIP + ", Type: " + mNetworkType + ", network: "
                + " ,idfa: " + aaid);

    }

    private String getDeviceName(boolean isManufac) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (isManufac)
            return capitalize(manufacturer);
        return capitalize(model);
    }

    /**
     * Uppercases the first letter at the start and the first letter after each whitespace
     * character. Non-letters before that letter leave the flag set, so "1plus one" becomes "1Plus
     * One" and "sm-g950f" becomes "Sm-g950f". Null or empty input is returned unchanged.
     */
    private String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    private String getNetworkClass(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = NETWORK_TYPE_UNKNOWN;
        // Without READ_PHONE_STATE the telephony manager is never queried and the result is
        // "Unknown".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            networkType = mTelephonyManager.getNetworkType();
        } else {
            return "Unknown";
        }

        // Maps radio technologies to a generation label; any type not listed, including
        // NETWORK_TYPE_UNKNOWN, gives "Unknown".
        switch (networkType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return "2G";
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return "3G";
            case NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    private String getCarrier() {
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getSimOperatorName();
        return carrierName;
    }

    private String getNetworkType() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile is checked first, so when mobile and Wi-Fi are both connected or connecting, the
        // cellular generation is reported; with neither, the result is an empty string.
        if (mobile != null && mobile.isConnectedOrConnecting()) {
            return getNetworkClass(mContext);
        } else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            return "Wifi";
        } else {
            return "";
        }

    }

    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6; the result is null when no such address exists or the interfaces cannot be
            // listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i("GetIPEx", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("GetIPEx", ex.toString());
        }
        return null;
    }
}
