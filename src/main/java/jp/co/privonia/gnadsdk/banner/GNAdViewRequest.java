/*
 * Fetches a batch of banner ads for a comma-separated list of numeric zone ids and returns one
 * view per ad. The constructor checks the ids and sets up an AdRequest. loadAds checks the
 * network, then a background thread builds the URL, downloads JSON and turns each entry of "ads"
 * into an AdInfo whose js_tag is wrapped in an HTML page. The result is posted back through a
 * Handler on the calling thread, where views are built and the listener hears success or failure.
 * The loading flag blocks a second load until one of those outcomes clears it.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.AdNetworkUtil;
import jp.co.privonia.gnadsdk.common.AdRequest;
import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GNAdViewRequest {
	private AdRequest adRequest = null;
	private GNAdViewRequestListener listener = null;
	private Context context = null;
	private boolean loading = false;
	private final GNAdLogger logger = new GNAdLogger("GNAdSDK", Integer.MAX_VALUE);
	
	private void onLoadFailed(){
		loading = false;
		logger.w("GNAdViewRequest", "load Failed!");
		
		// Reads the field once so the null check and the call use the same listener.
		GNAdViewRequestListener listener = this.listener;
		if(listener != null)
			listener.onGNAdViewsFailedToLoad();
	}
	private void onLoadSucceeded(GNAdView[] views){
		loading = false;
		logger.i("GNAdViewRequest", "load Success");
		GNAdViewRequestListener listener = this.listener;
		if(listener != null)
			listener.onGNAdViewsLoaded(views);
	}
	
	private GNAdView[] createViews(ArrayList<AdInfo> imageInfoList){
		ArrayList<GNAdView> views = new ArrayList<GNAdView>();
		
		for (AdInfo imageInfo : imageInfoList) {
			// Every view gets the fixed 320x50 size and the tap-and-flick touch type, whatever the
			// ad.
			GNAdView view = new GNAdView(context, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
			imageInfo.refreshInterval = 0;
			view.setAppId(imageInfo.zoneId);
			// Copies the request's current log priority, so setLogPriority affects only views
			// built after it.
			view.setLogPriority(logger.getPriority());
			view.controller.setAdInfo(imageInfo);
			view.adViewRequest = this;
			views.add(view);
		}
		
		return views.toArray(new GNAdView[views.size()]);
	}
	
	
	/**
	 * Rejects null or empty ids and any comma-separated piece that is not an integer: "12,34"
	 * passes, "12, 34" fails on " 34", and "12,,34" fails on the empty piece.
	 */
	public GNAdViewRequest(Context context, String zoneIdsStr){
		if((zoneIdsStr == null) || (zoneIdsStr.length()<1))
			throw new IllegalArgumentException("GNAdViewRequest: zoneids argument is empty.[E003]");
		else {
			try {
				String[] zoneIds = zoneIdsStr.split(",");
				for (String zoneId : zoneIds) {
					// The parsed value is discarded; parsing only validates.
					Integer.parseInt(zoneId);
				}
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("GNAdViewRequest: zoneid argument is not number.[E004]");
			}
		}
		this.context = context;
		adRequest = new AdRequest(logger, context, zoneIdsStr);
		adRequest.setBaseUrl("https://ad-server.example/yie/ld/ms");
		adRequest.setExtraParameters("");
	}
	
	/**
	 * ad load.
	 * @param activity must be an Activity.
	 */
	public void loadAds(Activity activity) {
		if(loading) {
			logger.w("GNAdViewRequest", "ignore double launch!");
			return;
		}
		// The flag is set before the network check, so every later exit must pass through
		// onLoadFailed or onLoadSucceeded to clear it.
		loading = true;
		
		if(!AdNetworkUtil.isNetworkAvailable(activity))
	    {
	         onLoadFailed();
	         return ;
	    }
		// The Handler binds to the calling thread's Looper, so loadAds must run on a thread that
		// has one, and the callbacks run there.
		final Handler handler = new Handler();
		
		Thread loadThread = new Thread(new Runnable() {
			 @Override
			 public void run() {
				 // Filled on the worker thread and read only in the posted Runnable, after the
				 // worker has finished with it.
				 final ArrayList<AdInfo> imageInfoList = new ArrayList<AdInfo>();
				 
				 try {
					 String adURL = adRequest.buildUrl();
					 
					 logger.i("GNAdViewRequest", "willStartLoadURL : " + adURL);
					 
					 String jsonResponse;
					 jsonResponse = AdNetworkUtil.httpGet(adURL, 10,
							 AdNetworkUtil.getUserAgent(null));
					 logger.i("GNAdViewRequest", "didReceiveResponse : " + jsonResponse);
					 if(jsonResponse!=null){
						 try {
							 // parse json
							 JSONObject jsonObj = new JSONObject(jsonResponse);
							 // A missing key in any entry throws JSONException and stops the loop,
							 // but ads already added are kept.
							 JSONArray ads = jsonObj.getJSONArray("ads");
							 int adCount = ads.length();
							 for (int i = 0; i < adCount; i++) {
								 JSONObject ad = ads.getJSONObject(i);
								 
								 String zoneid = ad.getString("zoneid");
								 int cycle = ad.getInt("cycle");
								 int browser_type = ad.getInt("browser_type");
								 boolean detectblank = ad.getBoolean("detectblank");
								 // The doubled percent signs are needed because the template goes
								 // through String.format.
								 String template = "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>";
								 // A decode failure escapes to the outer catch and also ends
								 // parsing of the remaining ads.
								 String js_tag = String.format(template, URLDecoder.decode(ad.getString("js_tag"), "UTF-8"));
								 if(js_tag.length()>=1){
									 AdInfo imageInfo = new AdInfo(zoneid, cycle, browser_type, js_tag, detectblank);
									 imageInfoList.add(imageInfo);
									 logger.i("GNAdViewRequest", "zoneid=" + zoneid);
									 logger.i("GNAdViewRequest", "Ad content is: " + ad);
								 }
							 }
						 } catch (JSONException e1) {
							 logger.w("GNAdViewRequest", "json parse error : " + e1.toString());
						 }
					 }
				 } catch (Exception e) {
					 logger.w("GNAdViewRequest", "load error:", e);
				 }
				 
				 // execute callback on ui thread
				 handler.post(new Runnable() {
					 @Override
					 public void run() {
						 // Any ad at all counts as success; only an empty list reports failure.
						 if (imageInfoList.size() > 0) {
							 onLoadSucceeded(createViews(imageInfoList));
						 } else {
							 logger.w("GNAdViewRequest", "GNAdViewRequest: There is no valid banner ad.");
							 onLoadFailed();
						 }
					 }
				 });
			 }
		 });
		loadThread.start();
		
	}
	
	/**
     * Geolocation enable setting.
	 * @param enabled
	 */
    public void setGeoLocationEnable(boolean enabled){
    	adRequest.setGeoLocationEnable(enabled);
    }
    
    /**
	 * @return the current set callback listener.
	 */
	public GNAdViewRequestListener getAdListener() {
		return listener;
	}
	/**
	 * sets callback listener.
	 * @param newListener
	 */
	public void setAdListener(GNAdViewRequestListener newListener) {
		this.listener = newListener;
	}
	/**
	 * sets Log output level.
	 * @param priority log priority.
	 */
	public void setLogPriority(int priority) {
		logger.setPriority(priority);
	}
	/**
	 * For integration testing.
	 * @param isTestMode
	 */
	public void setTestMode(boolean isTestMode){
		adRequest.setTestMode(isTestMode);
	}
	/**
	 * For integration testing.
	 * @param baseUrl the test server url
	 */
	public void setTestSdkBaseUrl(String baseUrl){
		adRequest.setTestSdkBaseUrl(baseUrl);
	}
}
