/*
 * Drives reward video ad loading across a zone's ad sources, one source per pass, with each pass
 * posted to the activity's UI thread. After initialize, start or updateZoneInfo applies zone info,
 * which rebuilds the unprocessed source list and schedules the preload runnable when canLoad
 * allows. The runnable takes the first unprocessed source, then reuses or creates an adaptee and
 * preloads it. Each success or failure callback then either schedules the next pass or stops
 * loading and may clear the mediator's load request flag. Zone info that arrives in the background
 * is held until start.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

class RewardVideoControllerImpl extends AbstractVideoController implements RewardVideoController {

    /**
     * Only a non-null object that differs by reference from the current one is applied, so passing
     * the same instance twice does nothing. The unprocessed list is rebuilt before a preload is
     * scheduled, so the pass works on the new sources.
     */
    private synchronized void applyZoneInfo(ZoneInfo newZoneInfo) {
        if (newZoneInfo != null && this.zoneInfo != newZoneInfo) {
            this.zoneInfo = newZoneInfo;

            logger.debug("Imt", "ZoneInfo update");
            logger.debug("Imt", "ZoneInfo adSource count=" + this.zoneInfo.adSources.size());
            rebuildUnprocessedSources();
            schedulePreload();
        }
    }

    /**
     * The runnable is posted only when canLoad returns true; otherwise this request is simply
     * dropped.
     */
    private void schedulePreload() {
        logger.debug("Imt", "TmpAD preparation execution request");
        if (!canLoad()) {
            return;
        }
        logger.debug("Imt", "TmpAD preparation execution");
        activity.runOnUiThread(mPreload);
    }

    @Override
    public synchronized void start() {
        logger.debug("Imt", "start");
        // Zone info deferred by updateZoneInfo during the background takes precedence. It is
        // applied once and then cleared, so a later start does not apply it again. With nothing
        // pending but zone info already known, only a new preload pass is scheduled.
        if (pendingZoneInfo != null) {
            applyZoneInfo(pendingZoneInfo);
            pendingZoneInfo = null;
        } else if (zoneInfo != null) {
            schedulePreload();
        }
        // This flag is set even when no zone info is known yet.
        setLoadRequested(true);
    }

    /**
     * Initialize controller
     * This method will initialize all required data
     *
     * @param activity        activity
     * @param appId           app ID
     * @param zoneId          zone ID
     * @param handler         handler
     * @param unusedAdaptees  unused Adaptees
     * @param waitingAdaptees waiting Adaptees
     * @param adapteeListener listener for the adaptees
     * @param videoMediator   video mediator
     */
    @Override
    public void initialize(Activity activity, String appId, String zoneId, Handler handler, ArrayList<GNSAdaptee> unusedAdaptees, LinkedList<GNSAdaptee> waitingAdaptees, GNSAdaptee.GNSAdapteeListener adapteeListener, GNSVideoMediator videoMediator) {
        // Stores references, so the adaptee list and the standby queue are shared with the caller.
        // This must run before the callbacks and start, which use logger, activity and
        // videoMediator.
        this.activity = activity;
        this.appId = appId;
        this.zoneId = zoneId;
        this.handler = handler;
        adaptees = unusedAdaptees;
        standbyAdaptees = waitingAdaptees;
        this.adapteeListener = adapteeListener;
        this.videoMediator = videoMediator;
        logger = GNSLogger.getInstance();
        // Starts empty, and stays empty until zone info is applied and the list rebuilt.
        unprocessedSources = new ArrayList<>();

    }

    @Override
    public void onAdapteeLoaded(GNSAdaptee adaptee) {
        logger.debug("Imt", "Video reword loading success " + adaptee.getAdnetworkName());

        // A result that arrives while the mediator has no load request pending is ignored, and the
        // adaptee is not queued.
        if (!videoMediator.hasLoadRequest()) {
            logger.debug("Imt", "Since the load request has not been made, the reproduction standby AD generation processing is stopped " + adaptee.getAdnetworkName());
            return;
        }

        // An adaptee that reports success but cannot show is not queued.
        if (!adaptee.canShow()) {
            logger.e("Imt", "Because there is no stock, stop playback standby AD generation processing. Apart from occurring in the mock, this pattern usually does not exist " + adaptee.getAdnetworkName());
            return;
        }
        addStandbyAdaptee(adaptee);

        // Loading continues with the next source until a high priority adaptee is among the
        // standby ones. Then loading stops, and the mediator flag is cleared only in the
        // foreground; in the background it is left set.
        if (!hasHighPriorityAdaptee()) {
            logger.debug("Imt", "Since a high priority AD can not be acquired, the next TmpAD is generated");
            schedulePreload();
        } else {
            setLoadRequested(false);
            if (!isInBackground()) {
                logger.debug("Imt", "Since it is foreground, the load request flag is turned off");
                videoMediator.setLoadRequestFlag(Boolean.FALSE);
            } else {
                logger.debug("Imt", "Since it is background, do not turn off the load request flag");
            }
        }
    }

    @Override
    public void setLoadRequested(boolean loadRequested) {
        super.setLoadRequested(loadRequested);
    }

    @Override
    public void setAdListener(GNSRewardVideoAdListener listener) {
        adListener = listener;
    }

    @Override
    public void onLoadFailed(GNSVideoRewardException rewardException) {
        logger.debug("Imt", "Video reword loading failed " + rewardException.getAdnetworkName() + " " + rewardException.getCode() + ":" + rewardException.getMessage());

        if (!videoMediator.hasLoadRequest()) {
            logger.debug("Imt", "Since load request has not been issued, load processing is stopped");
            return;
        }

        logger.debug("Imt", "Video reword loading failed " + rewardException.getAdnetworkName());
        // This runs before the checks below, which read unprocessedSources and the standby
        // adaptees afterwards.
        handleLoadFailure(rewardException);

        // Loading stops when no source is left or a high priority adaptee is already queued. For
        // example, two sources left and no high priority adaptee lead to schedulePreload instead.
        if (unprocessedSources.size() <= 0 || hasHighPriorityAdaptee()) {
            setLoadRequested(false);

            if (!isInBackground()) {
                logger.debug("Imt", "Since it is foreground, the load request flag is turned off");
                // Here the flag is not cleared directly but left to onAdapteeLoaded, which clears
                // it only after its own hasLoadRequest and canShow checks pass. If the top adaptee
                // is null, the method returns with the flag still set.
                if (hasHighPriorityAdaptee()) {
                    GNSAdaptee adaptee = getTopPriorityAdaptee();

                    if (adaptee != null) {
                        onAdapteeLoaded(adaptee);
                    }
                    return;
                }
            } else {
                // In the background the flag is kept only after a background success; without one,
                // control falls through and the flag is cleared.
                if (backgroundSuccess) {
                    logger.debug("Imt", "Do not turn off load request flag during background and success succeeded");
                    return;
                } else {
                    logger.debug("Imt", "Since the background and success notification has been completed, the load request flag is turned off");
                }
            }
            // Reached in the foreground with no sources left and no high priority adaptee, or in
            // the background without a success.
            videoMediator.setLoadRequestFlag(Boolean.FALSE);
        } else {
            logger.debug("Imt", "Since there is an unprocessed AD and a high-priority AD can not be acquired, the next TmpAD is generated");
            schedulePreload();
        }

    }

    /**
     * Zone information update processing; deferred while in the background
     *
     * @param zoneInfo zone info
     */

    @Override
    public void updateZoneInfo(ZoneInfo zoneInfo) {
        // In the background the info is only stored, replacing any earlier pending info, and start
        // applies it later.
        if (!isInBackground()) {
            logger.debug("Imt", "Zone information immediate update");
            applyZoneInfo(zoneInfo);
        } else {
            logger.debug("Imt", "Update zone information after returning from background");
            pendingZoneInfo = zoneInfo;
        }
    }

    @Override
    public void pause() {
        logger.debug("Imt", "pause");
    }

    @Override
    public void setBackgroundSuccess(boolean success) {
        backgroundSuccess = success;
    }

    @Override
    public boolean isBackgroundSuccess() {
        return backgroundSuccess;
    }

    @Override
    public void resumeLogic() {
        super.resumeLogic();
    }

    @Override
    public void destroy() {
        logger.debug("Imt", "destroy");
    }

    @Override
    public boolean canLoad() {
        return super.canLoad();
    }

    @Override
    public void resetZoneInfo() {
        logger.debug("Imt", "Zone information reset");
        // Assigns a new ZoneInfo without rebuilding the unprocessed list or scheduling a preload.
        // Because it is a new object, a later applyZoneInfo with any non-null info passes the
        // reference check.
        zoneInfo = new ZoneInfo();
    }

    // Prepares the next temporary ad from the unprocessed ad sources
    private Runnable mPreload = new Runnable() {
        @Override
        public void run() {
            logger.debug("Imt", "TmpAD generation processing start");
            // Checked first because the app may have gone to the background after this pass was
            // posted. The pass then ends without clearing any flag.
            if (isInBackground()) {
                logger.debug("Imt", "it moved to the background so once it ended TmpAD generation task");
                return;
            }

            // The pass stops when the standby queue holds at least as many adaptees as the zone
            // has sources, for example 3 sources and 3 standby adaptees.
            if (zoneInfo.adSources.size() <= standbyAdaptees.size()) {
                logger.debug("Imt", "Since the playback standby upper limit has been reached, it ends. Since it is foreground, the load request flag is turned off");
                videoMediator.setLoadRequestFlag(Boolean.FALSE);
                return;
            }

            // The top priority standby adaptee is handed to onAdapteeLoaded, which runs the normal
            // success path for it.
            if (hasHighPriorityAdaptee()) {
                logger.debug("Imt", "Since we already acquired a high priority AD, it ends. Since it is foreground, the load request flag is turned off");
                final GNSAdaptee adaptee = getTopPriorityAdaptee();
                if (adaptee != null) {
                    onAdapteeLoaded(adaptee);
                }
                return;
            }

            logger.debug("Imt", "Number of unprocessed AD remaining " + unprocessedSources.size());

            // With nothing left, only the load-requested flag is cleared; the mediator's flag
            // stays as it is.
            if (unprocessedSources.size() <= 0) {
                logger.debug("Imt", "TmpAD geneation processing end");
                setLoadRequested(false);
                return;
            }

            // This is always the head of the list, and this pass removes it only when creation
            // fails.
            AdSourceEntry adSource = unprocessedSources.get(0);

            logger.debug("Imt", "Start TmpAD generation processing " + adSource.name);
            GNSAdaptee adaptee = findStandbyAdaptee(adSource);

            // A standby adaptee for this source is added to the adaptees list and reported as
            // loaded at once, without a preload.
            if (adaptee != null) {
                adaptees.add(adaptee);
                logger.debug("Imt", "Since it is already in playback standby AD, TmpAD is created there " + adSource.name);
            } else {
                // An existing adaptee is reused before a new one is created.
                adaptee = findCreatedAdaptee(adSource);
                if (adaptee == null) {
                    logger.debug("Imt", "Create TmpAD " + adSource.name);
                    adaptee = createAdaptee(adSource);
                }

                // The source must be removed before onLoadFailed, because that call reads
                // unprocessedSources and may schedule another pass, which would otherwise pick the
                // same failing source again.
                if (adaptee == null) {
                    logger.debug("Imt", "Deletion from unprocessed AD because creation failed " + adSource.name);
                    unprocessedSources.remove(adSource);

                    onLoadFailed(new GNSVideoRewardException(adSource.name, 80001));
                    return;
                }

                // An adaptee without stock starts preloading, and this pass ends without reporting
                // anything.
                if (!adaptee.canShow()) {
                    logger.debug("Imt", "preload start " + adaptee.getAdnetworkName());
                    adaptee.preload();
                    return;
                } else {
                    logger.debug("Imt", "There is already AD stock " + adaptee.getAdnetworkName());
                }

            }
            // Reached for a standby adaptee or for one that already has stock; both are treated as
            // a completed load.
            onAdapteeLoaded(adaptee);
        }
    };
}
