/*
 * Bridges a Google Mobile Ads banner into the GNAd mediation banner interface. requestBannerAd
 * reads debug and test-device settings from the bundle, checks the parameter and size, builds a
 * new AdView with this object as its listener, and starts a load. The ad SDK's callbacks then go
 * to the stored banner listener, and onAdLoaded hands over the AdView itself. Close and
 * leave-application events are each reported as a click first. onPause, onResume and onDestroy
 * pass lifecycle calls to the current AdView.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

/**
 * Acts as the AdView's AdListener, so every callback below assumes requestBannerAd has already
 * stored a listener.
 */
public class GNAdMediationAdmobAdapter extends AdListener implements GNAdCustomEventBanner {

    private boolean debugMode = false;
    private String admobTestDevice = null;
    private AdView adView = null;
    private GNAdCustomEventBannerListener bannerListener = null;

    @Override
    public void onAdClosed() {
        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] onAdClosed");
        }
        bannerListener.onAdClicked();
        bannerListener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] onAdFailedToLoad");
        }
        bannerListener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] onAdLeftApplication");
        }
        bannerListener.onAdClicked();
        bannerListener.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] onAdLoaded");
        }
        // Passes the AdView so the mediation side can place the loaded banner.
        bannerListener.onAdLoaded(adView);
    }

    @Override
    public void onAdOpened() {
        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] onAdOpened");
        }
        bannerListener.onAdOpened();
    }

    @Override
    public void onDestroy(){
        // Releases the view and drops the listener only if a view exists.
        if(adView != null) {
            adView.destroy();
            adView = null;
            bannerListener = null;
        }
    }

    @Override
    public void onPause(){
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume(){
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void requestBannerAd(Context context, GNAdCustomEventBannerListener bannerListener, String serviceName, String parameter, GNAdSize size, Bundle bundle) {

        // Without a bundle, debugMode and the test device keep their values from an earlier
        // request.
        if(bundle != null){
            this.debugMode = bundle.getBoolean("DebugMode");
        }

        if(bundle != null){
            this.admobTestDevice = bundle.getString("AdmobTestDevice");
        }

        this.bannerListener = bannerListener;

        if (parameter == null || parameter.length() == 0) {
            Log.e("GNAdSDK","[GNAdMediationAdmobAdapter] requestBannerAd : " + serviceName + " Mediation Parameter AppId is empty.");
            bannerListener.onAdFailedToLoad(1);
            return;
        }
        // Only the first comma-separated field is used, e.g. "unitA,extra" gives "unitA"; ","
        // splits to an empty array, so adUnitID stays "".
        String[] fields = parameter.split(",");
        String adUnitID = "";
        if( fields.length > 0 ){
            adUnitID = fields[0];
        }

        // Accepts non-negative sizes and only those sentinels: 320x50 and -1x-2 pass, -3x50 fails.
        if((size.w < 0 && size.w != -1) || (size.h < 0 && size.h != -2)) {// AdSize.FULL_WIDTH と AdSize.AUTO_HEIGHT
            Log.e("GNAdSDK","[GNAdMediationAdmobAdapter] requestBannerAd : " + serviceName + " Invalid GNAdSize:"+size.w+"x"+size.h);
            bannerListener.onAdFailedToLoad(1);
            return;
        }


        AdSize adSize = new AdSize(size.w,size.h);

        if(debugMode){
            Log.i("GNAdSDK","[GNAdMediationAdmobAdapter] requestBannerAd : " + serviceName + " AdSize="+adSize.toString()+" adUnitID="+adUnitID+" start.");
        }

        // Destroys any view from a previous request before replacing it.
        if(adView != null) {
            adView.destroy();
        }
        adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(adUnitID);
        adView.setAdSize(adSize);
        adView.setAdListener(this);
        AdRequest adRequest = null;
        // With a test device set, both the emulator and that device get test ads.
        if(admobTestDevice != null){
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(admobTestDevice)
                    .build();
        }else{
            adRequest = new AdRequest.Builder()
                    .build();
        }
        adView.loadAd(adRequest);
    }
}
