/*
 * Tests that BannerView's touch listener starts the link's activity exactly once when fed a down,
 * move and up sequence at one point, read back through Robolectric's record of started activities.
 */
package jp.norvemex.mb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTouchListenerTest {

    @Test
    public void oneTapOnAGifBannerOpensTheLinkOnce() {
        Application app = RuntimeEnvironment.getApplication();
        BannerView banner = new BannerView(app);
        banner.linkUrl = "https://example.com/landing";
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            banner.touchListener.onTouch(banner, MotionEvent.obtain(0, 0, action, 10, 10, 0));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // getNextStartedActivity takes each recorded intent off the record, so null here shows
        // that no second activity was started.
        assertNull("one tap, one browser", shadowOf(app).getNextStartedActivity());
    }
}
