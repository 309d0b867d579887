// Stand-in for the ad SDK's listener that a mediation adapter reports banner events to.
package jp.co.privonia.gnadsdk.mediation;

import android.view.View;

public interface GNAdCustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
