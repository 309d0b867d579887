/*
 * Robolectric tests for the AdMob banner adapter: which listener calls it makes for bad input and
 * how it relays the AdView's callbacks. The listener turns every call into a string in events, so
 * each test compares one ordered list.
 */
package jp.co.privonia.gnadsdk.mediation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GNAdMediationAdmobAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final GNAdCustomEventBannerListener listener = new GNAdCustomEventBannerListener() {
        public void onAdLoaded(View view) { events.add("loaded " + (view instanceof AdView)); }
        public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("left"); }
    };

    /**
     * Clears events and returns a copy, so each call yields only its own events.
     */
    private List<String> request(String parameter, GNAdSize size) {
        events.clear();
        new GNAdMediationAdmobAdapter().requestBannerAd(context, listener, "admob", parameter, size, null);
        return new ArrayList<>(events);
    }

    @Test
    public void emptyParameterOrBadSizeFailsWithOne() {
        // An empty or null parameter, or a width or height below zero, fails with code 1.
        assertEquals(List.of("failed 1"), request("", GNAdSize.W320H50));
        assertEquals(List.of("failed 1"), request(null, GNAdSize.W320H50));
        assertEquals(List.of("failed 1"), request("unit", new GNAdSize(-5, 50)));
        assertEquals(List.of("failed 1"), request("unit", new GNAdSize(320, -1)));
        // The AdMob sentinels pass the check and reach the AdView, which reports its own error.
        assertEquals(List.of("failed 2"), request("unit", new GNAdSize(-1, -2)));
    }

    @Test
    public void adViewResultAndEventsAreRelayed() {
        GNAdMediationAdmobAdapter adapter = new GNAdMediationAdmobAdapter();
        // The request itself already reports "failed 2" from the AdView, before the callbacks are
        // driven by hand.
        adapter.requestBannerAd(context, listener, "admob", "unit,extra", GNAdSize.W320H50, null);
        adapter.onAdLoaded();
        adapter.onAdOpened();
        adapter.onAdClosed();
        adapter.onAdLeftApplication();

        // Opening relays "opened" then "clicked", leaving the app relays "clicked" then "left",
        // and closing relays only "closed".
        assertEquals(List.of("failed 2", "loaded true", "opened", "clicked", "closed", "clicked", "left"), events);
    }
}
