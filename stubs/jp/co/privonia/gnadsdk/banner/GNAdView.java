// Stand-in for the ad SDK's banner view: a plain placeholder that fetches and shows nothing.
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class GNAdView extends FrameLayout {
    final GNAdSize adSize;
    final GNTouchType touchType;
    final Controller controller = new Controller();
    GNAdViewRequest adViewRequest;
    String appId;
    int logPriority = Integer.MAX_VALUE;
    boolean adLoopRunning;

    /** Holds the ad a GNAdViewRequest hands to the view. */
    static class Controller {
        AdInfo adInfo;

        void setAdInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    public GNAdView(Context context, GNAdSize adSize, GNTouchType touchType) {
        super(context);
        this.adSize = adSize;
        this.touchType = touchType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogPriority(int priority) {
        this.logPriority = priority;
    }

    /** The stand-in only records the state; it fetches nothing. */
    public void startAdLoop() {
        adLoopRunning = true;
    }

    public void stopAdLoop() {
        adLoopRunning = false;
    }
}
