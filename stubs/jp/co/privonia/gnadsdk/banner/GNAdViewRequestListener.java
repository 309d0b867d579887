// Stand-in for the ad SDK's callback interface of GNAdViewRequest.
package jp.co.privonia.gnadsdk.banner;

public interface GNAdViewRequestListener {
    void onGNAdViewsLoaded(GNAdView[] views);

    void onGNAdViewsFailedToLoad();
}
