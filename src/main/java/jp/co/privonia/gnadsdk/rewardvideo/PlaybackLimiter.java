package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * PlaybackLimiter determines whether playback limits are reached or not.
 */
public class PlaybackLimiter {

    /** Lottery value in 0 to 99. */
    private static int randomPercent;

    /** Playback limits. */
    private static int viewLimit;

    /** Valid time of playback count in minutes. */
    private static int resetIntervalMinutes;

    /**
     * Draw a new lottery value.
     *
     * @return lottery value
     */
    public static int drawRandomPercent() {
        // Math.random() is below 1.0, so the cast truncates to 0 through 99.
        randomPercent = (int)(Math.random() * 100);
        return randomPercent;
    }

    /**
     * Set the playback limits.
     *
     * @param viewLimit playback limits
     */
    public static void setViewLimit(int viewLimit) {
        PlaybackLimiter.viewLimit = viewLimit;
    }

    /**
     * Determines whether the playback limits are reached or not.
     *
     * @param context application context
     * @return true if the playback count is reached to the limits, otherwise false
     */
    public static boolean isPlaybackLimitReached(Context context) {
        GNSLogger logger = GNSLogger.getInstance();
        // Multiplying by a long keeps large minute values from overflowing int; 30 minutes gives
        // 1,800,000 ms.
        logger.debug("Term", "View count " + VideoStartCounter.getVideoStartCount(context, resetIntervalMinutes * DateUtils.MINUTE_IN_MILLIS));
        logger.debug("Term", "View limit count " + viewLimit);
        logger.debug("Term", "Reset interval of playback limit (minutes) " + resetIntervalMinutes);
        // A limit of 0 means playback is unlimited.
        if (viewLimit == 0) {
            return false;
        } else {
            // The limit is reached once the count equals it, e.g. limit 3 after 3 starts. With an
            // interval of 0 the count is always 0, so no positive limit is ever reached.
            return viewLimit <= VideoStartCounter.getVideoStartCount(context, resetIntervalMinutes * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * Get a lottery value.
     *
     * @return lottery value in 0 to 99
     */
    public static int getRandomPercent() {
        return randomPercent;
    }

    /**
     * Set valid interval of video start count.
     *
     * @param resetIntervalMinutes Valid interval of video start count
     */
    public static void setResetIntervalMinutes(int resetIntervalMinutes) {
        PlaybackLimiter.resetIntervalMinutes = resetIntervalMinutes;
    }

    /**
     * Get valid interval of video start count.
     *
     * @return valid interval of video start count
     */
    public static int getResetIntervalMinutes() {
        return resetIntervalMinutes;
    }

}
