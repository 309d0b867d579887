/*
 * Tests the start count VideoStartCounter keeps per time window and the limit check
 * PlaybackLimiter makes on it, using the Robolectric application Context; the second test changes
 * PlaybackLimiter's interval and limit through its static setters between checks.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackLimiterTest {
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startsCountInAFixedWindowThatRestartsWhenExpired() throws Exception {
        assertEquals(0, VideoStartCounter.getVideoStartCount(context, HOUR));
        VideoStartCounter.recordVideoStart(context, HOUR);
        VideoStartCounter.recordVideoStart(context, HOUR);
        assertEquals(2, VideoStartCounter.getVideoStartCount(context, HOUR));

        // The 5 ms sleep leaves the earlier starts older than the 1 ms window read next, so the
        // count falls to 0.
        Thread.sleep(5);
        assertEquals(0, VideoStartCounter.getVideoStartCount(context, 1));
        VideoStartCounter.recordVideoStart(context, 1);
        // The hour-long read gives 1, not 3, because the start recorded after expiry began a new
        // window.
        assertEquals(1, VideoStartCounter.getVideoStartCount(context, HOUR));
    }

    @Test
    public void limitIsReachedWhenStartsInTheIntervalEqualIt() {
        PlaybackLimiter.setResetIntervalMinutes(30);
        PlaybackLimiter.setViewLimit(2);
        assertFalse(PlaybackLimiter.isPlaybackLimitReached(context));
        VideoStartCounter.recordVideoStart(context, 30 * 60000L);
        VideoStartCounter.recordVideoStart(context, 30 * 60000L);
        // Two starts against a limit of 2 already count as reached: reaching the limit is enough,
        // while a limit of 3 is not yet reached.
        assertTrue(PlaybackLimiter.isPlaybackLimitReached(context));

        PlaybackLimiter.setViewLimit(3);
        assertFalse(PlaybackLimiter.isPlaybackLimitReached(context));
        PlaybackLimiter.setViewLimit(0);
        assertFalse("0 means unlimited", PlaybackLimiter.isPlaybackLimitReached(context));
        PlaybackLimiter.setViewLimit(2);
        PlaybackLimiter.setResetIntervalMinutes(0);
        assertFalse("an interval of 0 counts nothing", PlaybackLimiter.isPlaybackLimitReached(context));
    }
}
