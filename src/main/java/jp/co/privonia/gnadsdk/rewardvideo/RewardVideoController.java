/*
 * Declares the operations a reward video load controller exposes. It is wired up once with an
 * activity, IDs, a handler, two adaptee collections, a listener and a mediator. Loading is then
 * driven through start, pause, resume and destroy, zone info updates, and load success or failure
 * callbacks.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

interface RewardVideoController {
    void setLoadRequested(boolean loadRequested);

    boolean isBackgroundSuccess();

    void setAdListener(GNSRewardVideoAdListener listener);

    void updateZoneInfo(ZoneInfo zoneInfo);

    void initialize(Activity activity, String appId, String zoneId, Handler handler, ArrayList<GNSAdaptee> adaptees, LinkedList<GNSAdaptee> adapteesInReady, GNSAdaptee.GNSAdapteeListener adapteeListener, GNSVideoMediator videoMediator);

    void setBackgroundSuccess(boolean success);

    boolean canLoad();

    void onAdapteeLoaded(GNSAdaptee rewardVideoAdaptee);

    void onLoadFailed(GNSVideoRewardException rewardException);

    void start();

    void pause();

    void resumeLogic();

    void resetZoneInfo();

    void destroy();
}
