// Stand-in for the ad SDK's mediation adapter interface for banners.
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

public interface GNAdCustomEventBanner {
    void requestBannerAd(Context context, GNAdCustomEventBannerListener bannerListener, String serviceName, String parameter, GNAdSize size, Bundle bundle);

    void onDestroy();

    void onPause();

    void onResume();
}
