package com.sb.qrcode.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.sb.qrcode.QrcodeApplication;
import com.sb.qrcode.R;
import com.sb.qrcode.cache.CacheUtil;
import com.sb.qrcode.camera.CameraManager;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.result.ResultHandler;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.ImageUtils;
import com.sb.qrcode.utils.QRLoading;
import com.sb.qrcode.utils.RequestCode;
import com.sb.qrcode.utils.SharedPreferencesStore;
import com.sb.qrcode.utils.Tools;
import com.sb.qrcode.utils.TreasureUtils;
import com.sb.qrcode.utils.ViewUtils;
import com.sb.qrcode.view.ViewfinderView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import jp.co.privonia.gnadsdk.banner.GNAdView;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * and then opens the matching result screen when a scan is successful.
 */
public class CaptureActivity extends BasePage  implements IDecoderActivity, SurfaceHolder.Callback
{
	/**
	 * Action of the pre-API-29 network state broadcast; filterWifiStateChange is built from it,
	 * and setupWifiScan registers brWifiReceiver with that filter only below API 29.
	 */
	public static final String WIFI_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";
    private final String DEBUG = CaptureActivity.class.getSimpleName();

	/**
	 * True from showScanFrame until showDecodedFrame; onBackPressed reads it to choose between
	 * closing the app and calling onResume.
	 */
	private boolean  inScanMode =  false;
	
    private HistoryDB db;

    private ImageView imgFrame;
    /**
     * Size in pixels of the frame overlay, computed by setLayoutToFrame with a 608:737
     * width-to-height ratio; showScanFrame and showDecodedFrame load their bitmaps at this size,
     * so setLayoutToFrame must run first.
     */
    private int       imgWidth, imgHeight;

    /**
     * Created by initCamera2 once the camera driver opens, and quit then nulled by onPause and
     * surfaceCreated, so getHandler can return null between those points.
     */
    protected CaptureActivityHandler captureHandler = null;
    protected ViewfinderView         viewfinderView = null;
    protected CameraManager          cameraManager = null;

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; onResume uses it to decide between
     * opening the camera at once and waiting for the surface callback.
     */
    protected boolean               hasSurface = false;
    /**
     * Passed unchanged to the CaptureActivityHandler constructor in initCamera2; cleanupViews
     * clears the collection and drops both values.
     */
    protected Collection<BarcodeFormat> decodeFormats = null;
    protected String                characterSet;
    private SurfaceView             surfaceView;

    private ImageView  flashLight;
    /**
     * Mirrors the torch state shown by the flashLight icon; only onTab3Clicked sets it true, and
     * onPause sets it back to false together with the icon, because the camera driver is closed at
     * that point.
     */
    private boolean    isLighOn = false;

    /**
     * The frame bitmap that imgFrame is currently showing; showDecodedFrame and cleanupViews
     * recycle it before dropping the reference.
     */
    private Bitmap bmFrame = null;
    /**
     * Last decoded barcode image, written to the media store by handleDecodeInternally.
     */
    Bitmap scannedBitmap;
    private SharedPreferencesStore spStore;
    private GNAdView adView;
    private IntentFilter filterWifiStateChange  = new   IntentFilter (WIFI_STATE_CHANGE);
    
    private WifiManager wifiManager ;
    /**
     * Milliseconds (60000 is 60 s) used both as the pre-API-29 timeout delay and as the timeout
     * passed to requestNetwork from API 29.
     */
    private int timeOutConnectWifi = 60000;
    /**
     * ssidSetting is the name the user chose to join, which runTimeOutWifi compares with the
     * connected SSID; wifiSsid, wifiPassword and wifiEncryption keep the last scanned Wi-Fi code
     * so onActivityResult can resume the join after the settings panel.
     */
    private String ssidSetting          = "",wifiSsid, wifiPassword,wifiEncryption;
    /**
     * Handler and runnable pair for the pre-API-29 timeout: posted when the join starts and
     * removed by brWifiReceiver once a connection is seen, so only one result dialog appears.
     */
    private Handler hdlTimeOutWifi;
    private Runnable runTimeOutWifi;
	 private BroadcastReceiver brWifiReceiver;
	 /**
	  * Request code for the internet connectivity panel, matched in onActivityResult.
	  */
	 private int SETTING_WIFI_CODE = 101;
	
	
	 // rule pdf
	 String pdfUrl  = "https://www.mobile-carrier.example/pdf/announcements.pdf";
	 /**
	  * String form of the content length fetched in onCreate; showConfirmRuleDialog stores it as
	  * size_pdf, and the next start compares the stored value with a fresh fetch.
	  */
	 String pdfSize = "0";
	 Dialog pdfDialog;
	 PDFView pdfView;
	 /**
	  * pageIndex lives on the activity, so the PDF dialog reopens at the last page viewed;
	  * onPageChanged updates it.
	  */
	 LoadPDFStream loadPdfTask;
	 Integer pageIndex = 0;
	 TextView pageText;
	 ConnectivityManager connectivityManager;
	 /**
	  * Callback of the API 29+ network request, kept in a field so showDialogWifiResult can
	  * unregister it after a failed join.
	  */
	 ConnectivityManager.NetworkCallback networkCallback;
	 /**
	  * Cleared when an API 29+ join dialog starts and set again by finishTask; while it is false,
	  * onResume neither reopens the camera nor restarts the ad loop.
	  */
	 boolean isResumable = true;


	/**
	 * Asks the user to confirm the scanned network and then joins it through the WifiConfiguration
	 * API on a worker thread. The result is reported by brWifiReceiver when a connection arrives,
	 * or by runTimeOutWifi after timeOutConnectWifi milliseconds.
	 */
	private void connectWifiAndroidPreQ(String ssid, String password,String encryption){

            // Stored before the dialog appears, so runTimeOutWifi can compare the network that
            // ends up connected against this name.
            ssidSetting = ssid;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    CaptureActivity.this);
            alertDialog.setTitle(R.string.scan_wifi_title);
            // WifiParsedResult gives a null password for open networks, so the message shows only
            // the name; otherwise it shows, for example, Home/secret.
            if(password == null){
                alertDialog.setMessage(ssid);
            }else{
                alertDialog.setMessage(ssid + "/" + password);
            }
            // Not cancelable, so the dialog closes only through one of its two buttons, which lead
            // to finishTask or to the join.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(R.string.scan_wifi_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            finishTask();
                        }
                    });

            alertDialog.setPositiveButton(getString(R.string.scan_wifi_btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            QRLoading.getInstance().show(CaptureActivity.this);
                            // The timeout is armed before the worker thread starts; brWifiReceiver
                            // removes it once connected, otherwise after 60 s runTimeOutWifi
                            // checks the current network itself.
                            hdlTimeOutWifi.postDelayed(runTimeOutWifi, timeOutConnectWifi);

                            Thread t = new Thread(new Runnable() {
                                @SuppressWarnings("static-access")
                                public void run() {
                                    WifiConfiguration conf = new WifiConfiguration();
                                    // WifiConfiguration expects a plain-text SSID inside double
                                    // quotes, so Home is stored as "Home" with the quotes.
                                    conf.SSID = "\"" + ssid + "\"";

                                    conf.status = WifiConfiguration.Status.ENABLED;
                                    conf.priority = 40;

                                    // The encryption strings come from WifiParsedResult: "nopass"
                                    // means an open network, "WEP" gets a WEP key, and every other
                                    // value, such as "WPA", takes the pre-shared-key branch.
                                    if (encryption.equals("nopass"))
                                    {
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                                        conf.allowedAuthAlgorithms.clear();
                                    }else if (encryption.equals("WEP")) {
                                        // The password goes into key slot 0 as a quoted ASCII key,
                                        // and that slot is the one used for sending.
                                        conf.wepKeys[0] = "\"" + password + "\"";
                                        conf.wepTxKeyIndex = 0;
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                                    } else {
                                        // Quoted like the SSID, so the password is read as a
                                        // passphrase and not as a hex key.
                                        conf.preSharedKey = "\"" + password + "\"";
                                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                                    }
                                    // WEP sets its own ciphers above
                                    if (!encryption.equals("WEP")) {
                                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                                    }

                                    // addNetwork returns the new configuration id. The code
                                    // disconnects first, then enableNetwork with true asks the
                                    // system to connect to that id, and reconnect starts the
                                    // association.
                                    int networkId = wifiManager.addNetwork(conf);
                                    wifiManager.disconnect();
                                    wifiManager.enableNetwork(networkId, true);
                                    wifiManager.reconnect();
                                    // These flags arm brWifiReceiver: a connected broadcast is
                                    // acted on only while a network name is expected.
                                    QrcodeApplication.setWifiNameConnect(ssidSetting);
                                    QrcodeApplication.setCheckConnectWifi(true);
                                    QrcodeApplication.setIsConnectedWifi(false);
                                }
                            });
                            // Runs the configuration calls off the main thread, so the dialog's
                            // click handler returns at once while the loading overlay stays up.
                            t.setPriority(Thread.MAX_PRIORITY);
                            t.start();

                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();

	}

	@TargetApi(Build.VERSION_CODES.Q)
	private void connectWifiAndroidQ(String ssid, String password,String encryption){
		// Cleared before the dialog so that any resume while the join is pending leaves the camera
		// closed until finishTask runs.
		isResumable = false;
		ssidSetting = ssid;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CaptureActivity.this);
		alertDialog.setTitle(R.string.scan_wifi_title);
		if(password == null){
			alertDialog.setMessage(ssid);
		}else{
			alertDialog.setMessage(ssid + "/" + password);
		}
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getString(R.string.scan_wifi_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						finishTask();
					}
				});

		alertDialog.setPositiveButton(getString(R.string.scan_wifi_btn_ok),
				new DialogInterface.OnClickListener() {
					@SuppressLint("HandlerLeak")
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						QRLoading.getInstance().show(CaptureActivity.this);

						// Each join builds a fresh suggestion for the scanned SSID; "nopass"
						// leaves it open, and any value other than WEP uses a WPA2 passphrase, so
						// "WPA" with secret becomes a WPA2 suggestion.
						WifiNetworkSuggestion.Builder suggestionBuilder = new WifiNetworkSuggestion.Builder();
						suggestionBuilder.setSsid(ssid);
						if (!encryption.equals("nopass")) {
							if (encryption.equals("WEP")) {
								// Suggestions and specifiers take no WEP key, so a WEP network
								// can't be joined here.
								showDialogWifiResult(R.string.scan_wifi_error, R.string.scan_wifi_error);
								// Returning here skips the suggestion and the request;
								// showDialogWifiResult has already hidden the loading overlay.
								return;
							}else{
								suggestionBuilder.setWpa2Passphrase(password);
							}
						}
                        WifiNetworkSuggestion suggestion = suggestionBuilder.build();

                        List<WifiNetworkSuggestion> listSuggestion =  new ArrayList<>();
                        listSuggestion.add(suggestion);

                        // Removing the same suggestion before adding it means a second scan of the
                        // same code starts from one fresh entry.
                        wifiManager.removeNetworkSuggestions(listSuggestion);
                        wifiManager.addNetworkSuggestions(listSuggestion);

                        // The specifier ties the network request to this SSID and passphrase, so
                        // only a network that matches them can satisfy it.
                        WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
                        specifierBuilder.setSsid(ssid);
                        if (!encryption.equals("nopass")) {
                            if (encryption.equals("WEP")) {
                                specifierBuilder.setWpa2Passphrase(password);
                            }else{
                                specifierBuilder.setWpa2Passphrase(password);
                            }
                        }
                        WifiNetworkSpecifier specifier = specifierBuilder.build();

                        // The request asks for an unrestricted Wi-Fi network that matches the
                        // specifier.
                        NetworkRequest  request  = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                                .setNetworkSpecifier(specifier)
                                .build();

                        // Both outcomes clear the expected name and then show a result dialog.
                        // After a failure showDialogWifiResult unregisters this callback, which
                        // releases the request.
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(@NonNull Network net) {
								// A successful join clears the expected name before the dialog, so
								// no other listener reports the same connection.
								QrcodeApplication.setWifiNameConnect(null);
								QrcodeApplication.setIsConnectedWifi(true);
								QrcodeApplication.setCheckConnectWifi(false);
								showDialogWifiResult(R.string.scan_wifi_success, R.string.scan_wifi_success);
                            }

                            @Override
                            public void onUnavailable() {
                                super.onUnavailable();
								QrcodeApplication.setWifiNameConnect(null);
								QrcodeApplication.setIsConnectedWifi(true);
								QrcodeApplication.setCheckConnectWifi(false);
								showDialogWifiResult(R.string.scan_wifi_error, R.string.scan_wifi_error);
                            }
                        };
						// The timeout argument makes the system call onUnavailable if no match
						// appears within timeOutConnectWifi ms. The no-argument Handler is bound
						// to the main looper of this click handler, so the callbacks run on the
						// main thread.
						connectivityManager.requestNetwork(request,networkCallback, new Handler() {
                            @Override
                            public @NonNull String getMessageName(@NonNull Message message) {
                                return super.getMessageName(message);
                            }
                        }, timeOutConnectWifi);

						// The callbacks are posted to the main thread and cannot run before this
						// click handler returns, so these assignments always happen first and the
						// callback's reset of the flags takes effect last.
						QrcodeApplication.setWifiNameConnect(ssidSetting);
						QrcodeApplication.setCheckConnectWifi(true);
						QrcodeApplication.setIsConnectedWifi(false);
					}
				});

		AlertDialog alert = alertDialog.create();
		alert.show();

	}

	/**
	 * Relaunches this activity with its own starting intent so scanning starts over after a Wi-Fi
	 * dialog. It also sets isResumable back, which lets onResume open the camera again.
	 */
	private void finishTask(){
        isResumable = true;
        Intent  intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Inserts the bitmap into the media store image collection under a title made of "Title" and
	 * the current time, and returns the content URI string, which is null when the insert fails.
	 */
	public static String getImageUri(Activity a, Bitmap btm) {
        btm.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
	    return MediaStore.Images.Media.insertImage(a.getContentResolver(), btm,
	        "Title"+ Calendar.getInstance().getTime(), null);
	}
    /**
     * Handles every result type except Wi-Fi: it shows the decoded frame, saves the image and a
     * history row, then opens the reader screen for the type with the history id.
     */
    private void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode)
    {
        final Bitmap screenShot = barcode;
        ParsedResultType type = resultHandler.getType();
        scannedBitmap = screenShot;
        ViewUtils.setNullViewDrawable(imgFrame);
        showDecodedFrame();

        String uri = null;
        // The media store URI is created only when Tools.checkSDCard passes; otherwise the history
        // row gets a null URI.
        if (Tools.checkSDCard()) {
            uri = CaptureActivity.getImageUri(this, scannedBitmap) ;
        }

        // The returned row id goes to the reader as the "id" extra, so the reader can load this
        // scan; from_history false tells it the scan is new.
        int historyID = db.addHistoryItem(rawResult, resultHandler,uri, false);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent;
		Log.e("type",type.toString());
        // Maps the parsed type to a reader, for example URI to URLReaderActivity; every unlisted
        // type, such as TEXT or PRODUCT, goes to TextReaderActivity. Wi-Fi codes never reach this
        // point because handleDecode routes them to the join flow.
        switch (type)
        {
            case ADDRESSBOOK:
                intent = new Intent(this, AddressBookReaderActivity.class);
                break;
            case EMAIL_ADDRESS:
                intent = new Intent(this, EmailAddressReaderActivity.class);
                break;
            case URI:
                intent = new Intent(this, URLReaderActivity.class);
                break;
            case GEO:
				intent = new Intent(this, GeoReaderActivity.class);
				break;
            case SMS:
                intent = new Intent(this, SMSReaderActivity.class);
                break;
            case TEL:
                intent = new Intent(this, TelReaderActivity.class);
                break;
            default:
                intent = new Intent(this, TextReaderActivity.class);
                break;
        }

        final Intent intentFinalValue = intent;
        intent.putExtra("id", historyID);
        intent.putExtra("from_history", false);
        // The reader starts 200 ms later, after showDecodedFrame has swapped the overlay. finish
        // then removes the scanner from the back stack, so Back from the reader does not return
        // here.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intentFinalValue);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }, 200);
        // Saves a second copy of the image to the app folder; a null result from
        // saveImageToLocalfile shows the storage-unavailable toast and does not stop the reader
        // launch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(ImageUtils.saveImageToLocalfile(ImageUtils.createFileName(), screenShot, Tools.FOLDER, getApplicationContext())==null){
                    Toast.makeText(CaptureActivity.this, getString(R.string.sdnotavai), Toast.LENGTH_LONG).show();
				}
            }
        });

    }

    /**
     * Sizes imgFrame to 95% of the screen width, capped at 1026 px, at a 608:737 ratio. If that is
     * too tall, it fits 95% of the height instead. Then it offsets the frame vertically to allow
     * for the tab bar and ad strip.
     */
    private void setLayoutToFrame()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // On a 1080x1920 screen: 1080*95/100 = 1026, not above the cap; height 1026*737/608 =
        // 1243; 95% of the height is 1824, so 1026x1243 stays.
        this.imgWidth = displayMetrics.widthPixels * 95 / 100;

        if (imgWidth > 1026)
        {
            imgWidth = 1026;
        }

        this.imgHeight = this.imgWidth * 737 / 608;

        int currentH = displayMetrics.heightPixels * 95 / 100;
        // On a 1080x1200 screen the height 1243 exceeds 1140, so the height becomes 1140 and the
        // width 1140*608/737 = 940, which keeps the ratio.
        if (imgHeight > currentH)
        {
            this.imgHeight = currentH;
            this.imgWidth = this.imgHeight * 608 / 737;
        }


        Resources res = this.getResources();
        int h = (int) res.getDimension(screenUtil.getResourceID(R.array.tab_height));

		int heightAdv = (int) getResources().getDimension(R.dimen.tab_adv_height);
		// The space below the frame is the tab bar height plus the ad banner height.
		h =  h + heightAdv;

        Integer sub_h = this.getResources().getInteger(screenUtil.getResourceID(R.array.frame_sub));
        // Centers the frame in the height left after the bars, shifted down by sub_h/2; with a
        // 1920 screen, 1243 frame, bars of 300 and sub_h 0 it gives (1920-1243-300)/2 = 188.
        int marginTop = (displayMetrics.heightPixels - this.imgHeight - h + sub_h) / 2;
        FrameLayout.LayoutParams imgFrameLayout = new FrameLayout.LayoutParams(imgWidth, imgHeight, Gravity.CENTER_HORIZONTAL);
        imgFrameLayout.setMargins(0, marginTop, 0, 0);
        imgFrame.setLayoutParams(imgFrameLayout);

    }

    /**
     * Fetches the Wi-Fi and connectivity services and builds the pre-API-29 timeout runnable and
     * broadcast receiver. onCreate calls it before any decode can arrive, because handleDecode
     * uses wifiManager.
     */
    private void setupWifiScan(){
        int sdkVersion = Build.VERSION.SDK_INT;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        hdlTimeOutWifi = new Handler();
        runTimeOutWifi = new Runnable() {
            @Override
            public void run() {
                // Runs when no connected broadcast arrived within the timeout; it judges the
                // result from the current connection info alone.
                QRLoading.getInstance().hide();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CaptureActivity.this);

                final TextView msg = new TextView(CaptureActivity.this);
                msg.setGravity(Gravity.CENTER);
                msg.setTextSize(18);

                // A network id of -1 means no network is connected, which counts as a failure.
                if (wifiManager.getConnectionInfo().getNetworkId() != -1) {

                    String name = wifiManager.getConnectionInfo().getSSID();
                    // getSSID returns a UTF-8 name wrapped in double quotes, and the regex strips
                    // one surrounding pair, so "Home" becomes Home before it is compared with
                    // ssidSetting.
                    String nameConnect = name.replaceAll("^\"(.*)\"$", "$1");
                    if (ssidSetting.equals(nameConnect)) {

                        msg.setText(R.string.scan_wifi_success);
                        alertDialog.setMessage(R.string.scan_wifi_success);
                    } else {
                        msg.setText(R.string.scan_wifi_error);
                        alertDialog.setMessage(R.string.scan_wifi_error);
                    }

                } else {
                    msg.setText(R.string.scan_wifi_error);
                    alertDialog.setMessage(R.string.scan_wifi_error);

                }

                alertDialog.setCancelable(false);

                alertDialog.setNegativeButton(getString(R.string.scan_wifi_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                finishTask();
                            }
                        });

                AlertDialog alert = alertDialog.create();
                // Skips the dialog when the activity is already finishing, because a finishing
                // activity can no longer attach a window.
                if (!isFinishing()) {
                    alert.show();
                }

            }
        };
        // Handles network state broadcasts below API 29. It ignores them unless a connection
        // attempt left an expected name. It clears that name right away, so later broadcasts for
        // the same connection do nothing; the local expectedName keeps it for the comparison below.
        brWifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                String expectedName = QrcodeApplication.getWifiNameConnect();
                if(networkInfo != null && expectedName!= null){


                    // Only the connected state acts; connecting or disconnected broadcasts are
                    // ignored and keep the expected name for a later one.
                    if (networkInfo.isConnected()) {
                        QrcodeApplication.setWifiNameConnect(null);
                        QrcodeApplication.setIsConnectedWifi(true);
                        QrcodeApplication.setCheckConnectWifi(false);

                        Handler h = new Handler();
                        // Waits 1000 ms before reading the connection info, then compares it with
                        // the name captured at receipt. Expecting Home but joining Office shows
                        // the error message.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String name = wifiManager.getConnectionInfo().getSSID();
                                String nameConnect = name.replaceAll("^\"(.*)\"$", "$1");
                                // Removing the pending timeout keeps runTimeOutWifi from showing a
                                // second result dialog for the same attempt.
                                hdlTimeOutWifi.removeCallbacks(runTimeOutWifi);
                                QRLoading.getInstance().hide();

                                final TextView msg = new TextView(CaptureActivity.this);
                                msg.setGravity(Gravity.CENTER);
                                msg.setTextSize(18);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CaptureActivity.this);
                                int resultWifi;
                                if(expectedName.equals(nameConnect)){
                                    resultWifi = R.string.scan_wifi_success;

                                }else{
                                    resultWifi = R.string.scan_wifi_error;
                                }
                                msg.setText(resultWifi);

                                alertDialog.setMessage(resultWifi);
                                alertDialog.setCancelable(false);
                                alertDialog.setNegativeButton(getString(R.string.scan_wifi_btn_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                                finishTask();
                                            }
                                        });

                                AlertDialog alert = alertDialog.create();
                                alert.show();
                            }
                        }, 1000);


                    }


                }


            }
        };

        // below android 10 only
        if(sdkVersion < Build.VERSION_CODES.Q) {
            // Registered only below API 29; onDestroy unregisters under the same version test, so
            // the two calls stay paired.
            registerReceiver(brWifiReceiver, filterWifiStateChange);
        }
    }

    /**
     * Shows only the message resource; the title argument is only set on the local TextView. This
     * method also hides the loading overlay, so it is the single exit point of the Q flow. After a
     * failure it unregisters the network callback; after a join the request stays, because
     * releasing it would drop the joined network.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void showDialogWifiResult(int title, int message){

		final TextView msg = new TextView(CaptureActivity.this);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CaptureActivity.this);

		// The title argument only reaches this TextView, which is never attached to the dialog;
		// callers pass the same resource for both arguments.
		msg.setText(title);

		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getString(R.string.scan_wifi_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						finishTask();
					}
				});

		AlertDialog alert = alertDialog.create();
		if (!isFinishing()) {
			alert.show();
		}
		// A failure is detected by the message resource alone, so passing any other message leaves
		// the callback registered.
		if(connectivityManager != null && networkCallback != null && message == R.string.scan_wifi_error){
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}

		QRLoading.getInstance().hide();
    }

    @Override
    protected void onTab3Clicked()
    {
        super.onTab3Clicked();
        PackageManager pm = this.getPackageManager();
        Handler handler = new Handler();
        // Devices without a camera flash get a toast, and flashLight is never looked up.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            Toast.makeText(this, getString(R.string.flashLightNotSupport), Toast.LENGTH_LONG).show();
            return;
        }
        // flashLight is found only here, and onPause uses it only while isLighOn is true, which
        // can happen only after this assignment.
        flashLight = findViewById(R.id.img_info2);
        handler.postDelayed(isLighOn ? new Runnable() {
            @Override
            public void run() {
                try
                {
                    cameraManager.setFlashLight(false);
                    flashLight.setImageResource(R.drawable.icon_light);
                    // The flag changes only after setFlashLight and the icon update succeed, so a
                    // thrown exception leaves the icon and flag as they were.
                    isLighOn = false;
                }
                catch (Exception ex) {
                    Log.i("FlashLightOffError", "" + ex.getMessage());
                }
            }
        } : new Runnable() {
            public void run() {
                try
                {
                    cameraManager.setFlashLight(true);
                    flashLight.setImageResource(R.drawable.icon_light_on);
                    isLighOn = true;
                }
                catch (Exception ex) {
                    Log.i("FlastLightOnError", "" + ex.getMessage());
                }
            }
        }, 100);
    }


    @Override
    protected void cleanupViews()
    {
        if (this.bmFrame != null)
        {
            // The bitmap is recycled before the reference is dropped, which frees its pixel memory
            // now instead of at garbage collection.
            this.bmFrame.recycle();
            this.bmFrame = null;
        }
        this.imgFrame = null;
        this.db = null;
        this.captureHandler = null;
        this.viewfinderView = null;
        if (this.decodeFormats != null)
        {
            this.decodeFormats.clear();
            this.decodeFormats = null;
        }
        this.characterSet = null;

        super.cleanupViews();
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    /**
     * Null until initCamera2 opens the camera, and null again after onPause or surfaceCreated quit
     * the handler.
     */
    public Handler getHandler()
    {
        return captureHandler;
    }


    /**
     * Returns the Content-Length header of the URL, or -1 when the server does not send one, for
     * example 245760 for a file of that many bytes. A malformed URL or a network failure throws
     * IOException. It closes the input stream so the connection does not stay open.
     */
    public int getSize(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection conn = url.openConnection();
        int size = conn.getContentLength();

        if(size < 0)
            System.out.println("Could not determine file size.");
        else
            System.out.println("The size of file is = " + size + "bytes");

        conn.getInputStream().close();

        return size;
    }


    public ViewfinderView getViewfinder()
    {
        return viewfinderView;
    }

    /**
     * Entry point for a decoded code. It rewrites the text when Tools recognises it, builds the
     * typed ResultHandler, and then either starts the Wi-Fi join or passes the result to
     * handleDecodeInternally. Every decode ends with a 200 ms vibration.
     */
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        TreasureUtils.getInstance(this).addEvent(TreasureUtils.EVENT_SCAN_QR);
        String strText = Tools.getText(rawResult.getText());
        boolean check = true;


        Result r = rawResult;

        // When Tools.getText returns text, the result is rebuilt with it and the URL rewrite is
        // skipped; the raw bytes, points, format and timestamp are copied unchanged.
        if(strText!= null){
            r = new Result(strText, rawResult.getRawBytes(), rawResult.getResultPoints(), rawResult.getBarcodeFormat(), rawResult.getTimestamp());
            check = false;
        }

        if(check){
            // Tried only when getText returned null; a null path keeps the original result.
            String path = Tools.getURLText(rawResult.getText());
            if(path != null){
                r = new Result(path, rawResult.getRawBytes(), rawResult.getResultPoints(), rawResult.getBarcodeFormat(), rawResult.getTimestamp());
            }
        }

        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, r);

        if(resultHandler.getType().equals(ParsedResultType.WIFI)){

            // A WIFI type guarantees a WifiParsedResult, so the cast holds; its three fields are
            // saved so onActivityResult can use them after the settings panel.
            WifiParsedResult resultWifi =  (WifiParsedResult) resultHandler.getResult();
            wifiSsid =  resultWifi.getSsid();
            wifiPassword = resultWifi.getPassword();
            wifiEncryption = resultWifi.getNetworkEncryption();

            // With Wi-Fi off on API 29+ the user is sent to the connectivity panel, and the join
            // resumes in onActivityResult. Below 29 the app turns Wi-Fi on itself.
            if (!wifiManager.isWifiEnabled())
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    startActivityForResult(panelIntent, SETTING_WIFI_CODE);
                }else{
                    wifiManager.setWifiEnabled(true);
                    // Blocks the calling thread for 2000 ms between turning Wi-Fi on and showing
                    // the join dialog.
                    SystemClock.sleep(2000);
                    connectWifiAndroidPreQ(wifiSsid, wifiPassword, wifiEncryption);
                }
            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    connectWifiAndroidQ(wifiSsid, wifiPassword, wifiEncryption);
                }else{
                    connectWifiAndroidPreQ(wifiSsid, wifiPassword, wifiEncryption);
                }
            }

        }else {
            handleDecodeInternally(r, resultHandler, barcode);
        }

        Vibrator vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(200);
    }
    /**
     * Whatever resultCode the connectivity panel returns, the join dialog for the stored network
     * follows.
     */
    @Override
    protected void    onActivityResult(final int requestCode,   final int resultCode,
                                       final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == SETTING_WIFI_CODE){
            connectWifiAndroidQ(wifiSsid, wifiPassword, wifiEncryption);
        }
    }
    @Override
    public void onBackPressed()
    {
        // In scan mode Back records a close event, finishes the activity and kills the process.
        // After a decode, when inScanMode is false, it calls onResume instead.
        if(this.inScanMode){


            TreasureUtils.getInstance(this).addEvent(TreasureUtils.EVENT_CLOSE_APP);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }else {
            this.onResume();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built before clearAllCache and loadBitmap are used; the instance is not kept.
        new CacheUtil(this);

        int languageChange = prefsStore.getIntValueFromPreference("language_change", 0);

        // A positive language_change flag clears the cache once and resets the flag to 0, so later
        // starts skip the clear.
        if (languageChange > 0) {
            CacheUtil.clearAllCache();
            prefsStore.writeIntValueIntoPreference("language_change", 0);
        }

        // The theme is set before setContentView because views take their theme when they are
        // inflated.
        setTheme(android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        setContentView(getLayoutResource(R.array.capture_layout));
        this.initViewComponents();
        this.adView = addGNAD(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.inScanMode     = false;
        this.captureHandler = null;
        this.hasSurface     = false;
        this.imgFrame = findViewById(R.id.frame);
        this.setupTabBar(true, true);

        this.db = new HistoryDB(this);
        this.spStore = new SharedPreferencesStore(this);

        // Must come before showScanFrame, which loads the overlay at imgWidth by imgHeight.
        this.setLayoutToFrame();

        this.viewfinderView = findViewById(R.id.viewfinder_view);
        this.viewfinderView.setPointSize(screenUtil);


        // rule pdf: show the rule dialog until accepted, or again when the pdf size changed

        final String countPdf = spStore.get("size_pdf", "0");
		// "no" means never accepted, so the rule dialog is shown at once. "ok" means accepted, and
		// the dialog is shown again only if the PDF size differs.
		final String acceptCheck = spStore.get("accept_rule", "no");

		if(acceptCheck.equals("no")){
			showAcceptRuleDialog(true);
		}
		// Android refuses network access on the main thread, so the size is fetched on its own
		// thread and compared back on the main thread. Any failure, including a network error,
		// leaves pdfSize at "0". An unknown content length stores "-1".
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					pdfSize = String.valueOf(getSize(pdfUrl));
				}catch (Exception ignored){
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With "ok" stored and a size of 245760 saved but 250000 fetched, the rule
						// dialogs return. isFinishing keeps the dialog from opening on a closing
						// activity.
						if(acceptCheck.equals("ok") && !countPdf.equals(pdfSize) && !isFinishing()){
							showAcceptRuleDialog(true);
						}
					}
				});
			}
		}).start();



        this.showScanFrame();
        // Must run before any decode, since handleDecode reads wifiManager and the receiver must
        // be registered before a join starts.
        this.setupWifiScan();
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setCurrentScreen(this, "Capture", "Capture");
    }

    @Override
    protected void onDestroy()
    {

    	// below android 10 only
    	int sdkVersion = Build.VERSION.SDK_INT;
       // Uses the same version test as the registration in setupWifiScan, so the receiver is
       // unregistered only where it was registered.
       if(sdkVersion < Build.VERSION_CODES.Q) {
    	   unregisterReceiver(brWifiReceiver);
       }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // The decode handler is stopped before the camera driver is closed. surfaceCreated uses
        // the same order before it reopens the camera.
        if (this.captureHandler != null)
        {
            this.captureHandler.quitSynchronously();
            this.captureHandler = null;
        }

        this.cameraManager.closeDriver();
        // Without a surface, the callback that onResume installed is removed, so a surface created
        // while the screen is paused does not open the camera.
        if (!this.hasSurface)
        {
            this.surfaceView.getHolder().removeCallback(this);
        }

        if(this.adView!=null){
            this.adView.stopAdLoop();
        }
        // The torch goes off with the camera, so the icon and flag are reset to match.
        if(this.isLighOn){
            flashLight.setImageResource(R.drawable.icon_light);
            isLighOn = false;
        }
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Skipped while an API 29+ join is pending; the Adjust resume call below runs in every
        // case.
        if(isResumable){
            // The camera manager is created once and reused across resumes; initCamera2 opens and
            // closes its driver.
            if (this.cameraManager == null)
            {
                this.cameraManager = new CameraManager(getApplicationContext(), this.screenUtil);
            }
            this.viewfinderView.setCameraManager(this.cameraManager);

            this.surfaceView = findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (this.hasSurface)
            {
                // The activity was paused but not stopped, so the surface still
                // exists. Therefore
                // surfaceCreated() won't be called, so init the camera here.
                this.initCamera2(surfaceHolder);
            } else
            {
                // Install the callback and wait for surfaceCreated() to init the
                // camera.
                surfaceHolder.addCallback(this);
                // setType is ignored on Android 3.0 and later; it only matters on older devices.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            if(this.adView!=null){
                this.adView.startAdLoop();
            }
        }
        Adjust.onResume();
    }
    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        this.listenNetWorkAdjust();
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));

    }

    // Checks the needed permissions, then opens the camera and starts decoding.
    protected void initCamera2(SurfaceHolder surfaceHolder)
    {
        int permissionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // From API 26 the checks run in a fixed order: camera, then fine location, then either the
        // three media permissions on API 33+ or write storage on older versions. Below 26 the
        // location check is skipped. The first missing permission shows a rationale dialog linking
        // to the app settings or requests the permission, and the method returns without opening
        // the camera.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int permissionCheckLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);


            if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showDialog(this, getResources().getString(R.string.allow_camera), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                    }, RequestCode.REQUEST_CAMERA);
                }
                return;
            }else if(permissionCheckLocation != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog(this, getResources().getString(R.string.allow_location), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }, RequestCode.REQUEST_ACCESS_FINE_LOCATION);
                }
                return;
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                int permissionCheckRmi = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                int permissionCheckRma = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
                int permissionCheckRmv = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);

                if(permissionCheckRmi != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_image), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                        }, RequestCode.READ_MEDIA_IMAGES);
                    }
                    return;
                } else if(permissionCheckRma != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_audio), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_AUDIO,
                        }, RequestCode.READ_MEDIA_AUDIO);
                    }
                    return;
                } else if(permissionCheckRmv != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_video), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    } else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_VIDEO,
                        }, RequestCode.READ_MEDIA_VIDEO);
                    }
                    return;
                }
            }else {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialog(this, getResources().getString(R.string.allow_storage), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, RequestCode.REQUEST_WRITE_STORAGE);
                    }
                    return;
                }
            }
        }else {

            if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showDialog(this, getResources().getString(R.string.allow_camera), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                    }, RequestCode.REQUEST_CAMERA);
                }
                return;
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                int permissionCheckRmi = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                int permissionCheckRma = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
                int permissionCheckRmv = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);

                if(permissionCheckRmi != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_image), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                        }, RequestCode.READ_MEDIA_IMAGES);
                    }
                    return;
                } else if(permissionCheckRma != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_audio), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_AUDIO,
                        }, RequestCode.READ_MEDIA_AUDIO);
                    }
                    return;
                } else if(permissionCheckRmv != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                        showDialog(this, getResources().getString(R.string.allow_storage_video), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    } else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_MEDIA_VIDEO,
                        }, RequestCode.READ_MEDIA_VIDEO);
                    }
                    return;
                }
            }else {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialog(this, getResources().getString(R.string.allow_storage), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, RequestCode.REQUEST_WRITE_STORAGE);
                    }
                    return;
                }




            }
        }
        // Reached only when every checked permission is granted.
        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // An already open camera means a duplicate call, for example a late surface callback after
        // onResume opened it, so the second call returns here.
        if (this.cameraManager.isOpen())
        {
            Log.i("InitializeCamera", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try
        {
			this.cameraManager.openDriver(surfaceHolder);

			// A handler is created only when none exists; onPause and surfaceCreated null it, so
			// each fresh open gets a new one.
			if (this.captureHandler == null)
			{
				this.captureHandler = new CaptureActivityHandler(this,
						this.decodeFormats, this.characterSet,
						this.cameraManager);
			}
		}catch (IOException ioe) {
			// On any failure the camera error is shown as a toast and captureHandler stays null,
			// so no decoding runs until a later initCamera2 succeeds.
			Log.i("initCamera", "" + ioe.getMessage());
			Toast.makeText(this,"IOException - Open Camera Error",Toast.LENGTH_LONG).show();
		} catch (RuntimeException e) {
			Log.i("initCamera", "Unexpected error initializing camera", e);
			Toast.makeText(this,"RuntimeException - Open Camera Error"+e.getMessage(),Toast.LENGTH_LONG).show();

		} catch(Exception e){
			Log.i("unknown Exception","" +e.getMessage());
			Toast.makeText(this,"Exception - Open Camera Error" + e.getMessage(),Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * First rule dialog, sized to 92% of the screen, so 1080x1920 gives 993x1766. It is not
	 * cancelable, and its one button hides it and opens the PDF viewer.
	 */
	protected void showAcceptRuleDialog(Boolean clickEvent ){

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final int dialog_width = (int) (metrics.widthPixels * 0.92);
        final int dialog_height = (int) (metrics.heightPixels * 0.92);

        final Dialog confirmDialog = new Dialog(CaptureActivity.this, R.style.MyThemedialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(getLayoutResource(R.array.popup_choice_rule_layout));
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        confirmDialog.getWindow().setLayout(dialog_width, dialog_height);
        final Button btnInfo = confirmDialog.findViewById(R.id.btn_viewInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
	                confirmDialog.hide();
						showInfoRuleDialog();
		                    }
		});


        confirmDialog.show();
	}
	/**
	 * Last rule dialog. OK stores "ok" under accept_rule and the current pdfSize under size_pdf,
	 * the two values onCreate compares on later starts; the info button goes back to the PDF
	 * viewer.
	 */
	protected void showConfirmRuleDialog(){

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		final int dialog_width = (int) (metrics.widthPixels * 0.92);
		final int dialog_height = (int) (metrics.heightPixels * 0.92);

		final Dialog confirmDialog = new Dialog(CaptureActivity.this, R.style.MyThemedialog);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(getLayoutResource(R.array.popup_confirm_rule_layout));
		confirmDialog.setCancelable(false);
		confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


		confirmDialog.getWindow().setLayout(dialog_width, dialog_height);
		confirmDialog.show();
		// The buttons are looked up after show, which works because setContentView has already
		// placed them in the dialog.
		final Button btnInfo = confirmDialog.findViewById(R.id.btn_viewInfo);
		final Button btnOk = confirmDialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spStore.save("accept_rule", "ok");
				spStore.save("size_pdf", pdfSize);

				confirmDialog.hide();
			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				confirmDialog.hide();
				showInfoRuleDialog();
			}
		});

	}

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(SurfaceHolder,
     *      int, int, int)
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }
    /**
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Acts only on the first creation of a surface. Any running handler is quit and the camera
        // is closed before initCamera2, so it finds the camera closed and opens it on this holder.
        if (!this.hasSurface)
        {
            if (this.captureHandler != null)
            {
                this.captureHandler.quitSynchronously();
                this.captureHandler = null;
            }
            this.cameraManager.closeDriver();

            // Set before initCamera2 so that a resume during the permission flow takes the direct
            // camera path in onResume.
            this.hasSurface = true;
            this.initCamera2(holder);
        }
    }
    /**
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(SurfaceHolder)
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // After this, onResume installs the callback again and waits for the next surfaceCreated.
        this.hasSurface = false;
    }


    /**
     * Opens the PDF URL on a background thread and hands the stream to pdfView on the main thread.
     * It also serves as the viewer's load, error and page-change listener, so every progress-bar
     * change goes through the current pdfDialog.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadPDFStream extends AsyncTask<String, Void, Integer> implements OnLoadCompleteListener, OnErrorListener,
            OnPageChangeListener {

        @Override
        @SuppressLint("WrongThread")
        protected Integer doInBackground(String... arg) {

            InputStream inputStream = null;

            // An empty URL skips loading and returns 0, so onPostExecute does not hide the
            // progress bar.
            if (!TextUtils.isEmpty(arg[0])) {
                URL url;

                try {

                    url = new URL(arg[0]);
                    inputStream = url.openStream();

                } catch (IOException e) {

                    e.printStackTrace();

                    // A malformed URL or a failed open returns -1, and onPostExecute hides the
                    // progress bar for that value only.
                    return -1;

                }

                //call pdfView to load stream into PDF, on the main thread that owns the view
                if (inputStream != null) {
                    final InputStream stream = inputStream;
                    final LoadPDFStream task = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // defaultPage(pageIndex) reopens at the page last recorded by
                            // onPageChanged; this task is passed as the load, error and
                            // page-change listener.
                            pdfView.fromStream(stream).enableSwipe(true).swipeHorizontal(false).defaultPage(pageIndex).onLoad(task).enableAnnotationRendering(true).onError(task).pageSnap(true).pageFling(true).pageFitPolicy(FitPolicy.BOTH).onPageChange(task).spacing(2).load();
                        }
                    });
                }

            }

            //success message
            return 0;

        }

        //set progress bar to gone on failure.
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // Only -1 hides the bar here; a successful load hides it in loadComplete or onError.
            if (result == -1) {

                pdfDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);

            }

        }

        //hide progress bar once the pdf is loaded
        public void loadComplete(int totalPages) {

            pdfDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);

        }

        @Override
        public void onError(Throwable t) {

            pdfDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);

        }

        //set pageText with the current page and page count
        public void onPageChanged(int page, int pageCount) {

            // page is zero-based and shown one-based: page 0 of 12 reads " 1 / 12", with a leading
            // space from the empty first argument.
            pageIndex = page;
            pageText = pdfDialog.findViewById(R.id.txtPage);

            pageText.setText(String.format("%s %s / %s", "", page + 1, pageCount));

        }

        //set progress bar to be visible.
        protected void onPreExecute() {
            super.onPreExecute();

            // AsyncTask runs this on the calling thread inside execute, so pdfDialog must already
            // have its content view when showInfoRuleDialog calls execute.
            pdfDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

    }

    //show rule pdf dialog
    protected void showInfoRuleDialog(){

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final int dialog_width = (int) (metrics.widthPixels * 0.92);
        final int dialog_height = (int) (metrics.heightPixels * 0.92);

        pdfDialog = new Dialog(CaptureActivity.this, R.style.MyThemedialog);
        pdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdfDialog.setContentView(getLayoutResource(R.array.popup_info_rule_layout));
        pdfDialog.setCancelable(false);
        pdfDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pdfDialog.getWindow().setLayout(dialog_width, dialog_height);

        final ProgressBar progressBar = pdfDialog.findViewById(R.id.progressBar);
        pdfView = pdfDialog.findViewById(R.id.pdfView);

        //call the load task
        loadPdfTask = new LoadPDFStream();
        loadPdfTask.execute(pdfUrl);

        pdfDialog.show();

        final Button btnConfirm = pdfDialog.findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Hides the viewer and moves to the confirm step, where acceptance is saved.
                pdfDialog.hide();
                showConfirmRuleDialog();

            }

        });

    }

    /**
     * Marks the end of scanning, so Back now calls onResume instead of closing, and swaps the
     * overlay to the decoded frame image.
     */
    protected void showDecodedFrame()
    {
        this.inScanMode = false;

        if (this.bmFrame != null)
        {
            this.bmFrame.recycle();
            this.bmFrame = null;
        }
        // The overlay is loaded at the size from setLayoutToFrame; if loadBitmap returns null,
        // imgFrame falls back to the drawable resource.
        this.bmFrame = CacheUtil.loadBitmap(R.drawable.qr_02, this.imgWidth, this.imgHeight);
        ViewUtils.setNullViewDrawable(this.imgFrame);
        if (bmFrame != null)
        {
            this.imgFrame.setImageBitmap(this.bmFrame);
        } else
        {
            this.imgFrame.setImageResource(R.drawable.qr_02);
        }
    }

    /**
     * Marks scan mode, so Back closes the app, shows the viewfinder and loads the scanning overlay
     * at the computed frame size, falling back to the resource when loadBitmap returns null.
     */
    protected void showScanFrame()
    {
        this.inScanMode = true;

        this.viewfinderView.setVisibility(View.VISIBLE);

        this.bmFrame = CacheUtil.loadBitmap(R.drawable.qr_01, this.imgWidth, this.imgHeight);
        ViewUtils.setNullViewDrawable(this.imgFrame);

        if (bmFrame != null)
        {
            this.imgFrame.setImageBitmap(this.bmFrame);
        } else
        {
            this.imgFrame.setImageResource(R.drawable.qr_01);
        }
    }
}
