// Stand-in for AdMob's banner AdView: it fetches nothing, so every load reports a network error to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** The error code AdMob gives when the ad request could not reach its server. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    boolean paused;
    boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the failure at once to the listener set on the view. */
    public void loadAd(AdRequest adRequest) {
        if (!destroyed && adListener != null)
            adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** After destroy the view reports nothing more. */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
