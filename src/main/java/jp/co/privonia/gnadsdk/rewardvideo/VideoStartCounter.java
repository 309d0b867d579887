package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;

public class VideoStartCounter {

    /**
     * Record the video start action.
     *
     * @param context application context
     * @param measuredResetIntervalInMillis reset interval of the measurement in milliseconds
     */
    public static void recordVideoStart(Context context, long measuredResetIntervalInMillis) {
        // The window is fixed from the first start, not sliding. With a 60-minute interval, starts
        // before first+60 min add one. A missing timestamp reads 0 and so opens a new window.
        if (PreferenceStore.getLong(context, "video_start_cnt_first_unixtime", 0L) + measuredResetIntervalInMillis > System.currentTimeMillis()) {
            PreferenceStore.putInt(context, "video_start_cnt", PreferenceStore.getInt(context, "video_start_cnt", 0) + 1);
        } else {
            // The window restarts at this start, which counts as 1.
            PreferenceStore.putLong(context, "video_start_cnt_first_unixtime", System.currentTimeMillis());
            PreferenceStore.putInt(context, "video_start_cnt", 1);
        }
    }

    /**
     * Get video start count.
     *
     * @param context application context
     * @param measuredResetIntervalInMillis reset interval of the measurement in milliseconds
     * @return the number of video starts within the measurement interval
     */
    public static int getVideoStartCount(Context context, long measuredResetIntervalInMillis) {
        // An expired window yields 0 without clearing the stored count.
        if (PreferenceStore.getLong(context, "video_start_cnt_first_unixtime", 0L) + measuredResetIntervalInMillis > System.currentTimeMillis()) {
            return PreferenceStore.getInt(context, "video_start_cnt", 0);
        } else {
            return 0;
        }
    }

}
