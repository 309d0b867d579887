// Stand-in for the ad SDK's reward video controller base: the state and the adaptee bookkeeping its subclass uses.
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

abstract class AbstractVideoController {
    protected Activity activity;
    protected String appId;
    protected String zoneId;
    protected Handler handler;
    protected GNSLogger logger;
    protected ZoneInfo zoneInfo;
    protected ZoneInfo pendingZoneInfo;
    /** Adaptees created or reused for the zone. */
    protected ArrayList<GNSAdaptee> adaptees;
    /** Adaptees with an ad ready to play. */
    protected LinkedList<GNSAdaptee> standbyAdaptees;
    /** Ad sources of the zone not yet loaded or failed in this round. */
    protected ArrayList<AdSourceEntry> unprocessedSources;
    protected GNSAdaptee.GNSAdapteeListener adapteeListener;
    protected GNSVideoMediator videoMediator;
    protected GNSRewardVideoAdListener adListener;
    protected boolean backgroundSuccess;
    protected boolean loadRequested;
    protected boolean inBackground;

    public void setLoadRequested(boolean loadRequested) {
        this.loadRequested = loadRequested;
    }

    /** A load may run once initialized with zone info, in the foreground. */
    public boolean canLoad() {
        return activity != null && zoneInfo != null && !inBackground;
    }

    public void resumeLogic() {
        inBackground = false;
    }

    protected boolean isInBackground() {
        return inBackground;
    }

    protected void rebuildUnprocessedSources() {
        unprocessedSources.clear();
        unprocessedSources.addAll(zoneInfo.adSources);
    }

    /** Puts the adaptee in standby and takes its source off the unprocessed list. */
    protected void addStandbyAdaptee(GNSAdaptee adaptee) {
        if (!standbyAdaptees.contains(adaptee))
            standbyAdaptees.add(adaptee);
        removeUnprocessedSource(adaptee.getAdnetworkName());
    }

    /** Takes the failed source off the unprocessed list. */
    protected void handleLoadFailure(GNSVideoRewardException rewardException) {
        removeUnprocessedSource(rewardException.getAdnetworkName());
    }

    /** The high priority adaptee is the standby one of the zone's first ad source. */
    protected boolean hasHighPriorityAdaptee() {
        return getTopPriorityAdaptee() != null;
    }

    protected GNSAdaptee getTopPriorityAdaptee() {
        if (zoneInfo == null || zoneInfo.adSources.isEmpty())
            return null;
        return findStandbyAdaptee(zoneInfo.adSources.get(0));
    }

    protected GNSAdaptee findStandbyAdaptee(AdSourceEntry adSource) {
        return findByName(standbyAdaptees, adSource.name);
    }

    protected GNSAdaptee findCreatedAdaptee(AdSourceEntry adSource) {
        return findByName(adaptees, adSource.name);
    }

    /** The stand-in holds no ad network, so no adaptee can be created. */
    protected GNSAdaptee createAdaptee(AdSourceEntry adSource) {
        return null;
    }

    private static GNSAdaptee findByName(Iterable<GNSAdaptee> list, String name) {
        for (GNSAdaptee adaptee : list) {
            if (adaptee.getAdnetworkName().equals(name))
                return adaptee;
        }
        return null;
    }

    private void removeUnprocessedSource(String name) {
        for (int i = unprocessedSources.size() - 1; i >= 0; i--) {
            if (unprocessedSources.get(i).name.equals(name))
                unprocessedSources.remove(i);
        }
    }
}
