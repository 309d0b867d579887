/*
 * Robolectric tests for GNAdViewRequest loading ad views from a local JDK HTTP server. Each test
 * points a request at the server, waits on the main looper for the listener to report, and checks
 * the views built, the query sent, the failure paths and the zone-id checks in the constructor.
 * The listener writes into the loaded and failed fields, which JUnit gives fresh to each test.
 */
package jp.co.privonia.gnadsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GNAdViewRequestTest {
    /**
     * Two ad entries in the server's JSON format; the js_tag values are URL-encoded HTML, which
     * the "<b>two</b>" check expects to come out decoded.
     */
    private static final String ADS = "{\"ads\":["
            + "{\"zoneid\":\"12\",\"cycle\":30,\"browser_type\":0,\"detectblank\":false,\"js_tag\":\"%3Cb%3Eone%3C%2Fb%3E\"},"
            + "{\"zoneid\":\"34\",\"cycle\":30,\"browser_type\":1,\"detectblank\":true,\"js_tag\":\"%3Cb%3Etwo%3C%2Fb%3E\"}]}";

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private Activity activity;
    private GNAdView[] loaded;
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back through getAddress in
        // request().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path starting with "/ads"; only the exact path gets 200 and
        // the JSON, so "/ads/missing" gets 500 and "error".
        server.createContext("/ads", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            boolean ok = exchange.getRequestURI().getPath().equals("/ads");
            byte[] body = (ok ? ADS : "error").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private GNAdViewRequest request(String zoneIds, String path) {
        GNAdViewRequest request = new GNAdViewRequest(activity, zoneIds);
        // Sends the request to the local server plus the given path.
        request.setTestSdkBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        request.setAdListener(new GNAdViewRequestListener() {
            @Override
            public void onGNAdViewsLoaded(GNAdView[] views) {
                loaded = views;
            }

            @Override
            public void onGNAdViewsFailedToLoad() {
                failed = true;
            }
        });
        return request;
    }

    /**
     * Polls for up to 5 s, running main-looper tasks so a callback posted there can fire; on
     * timeout it returns quietly and the test's assertions fail instead.
     */
    private void waitForResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (loaded == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadAdsFromServerGivesTwoViews() throws Exception {
        request("12,34", "/ads").loadAds(activity);
        waitForResult();

        assertEquals(2, loaded.length);
        assertEquals("12", loaded[0].appId);
        assertEquals("34", loaded[1].appId);
        // The second view's tag is decoded and wrapped in a body element.
        assertTrue(loaded[1].controller.adInfo.jsTag.contains("<body><b>two</b></body>"));
        // Zone ids are sent exactly as given, comma included, as the first query parameter.
        assertTrue(queries.get(0), queries.get(0).startsWith("zoneid=12,34&"));
    }

    @Test
    public void serverErrorReportsFailure() throws Exception {
        request("12", "/ads/missing").loadAds(activity);
        waitForResult();

        // Exactly one request: a 500 is not retried.
        assertEquals(1, queries.size());
        assertTrue(failed);
        assertNull(loaded);
    }

    @Test
    public void noNetworkFailsAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        request("12", "/ads").loadAds(activity);

        // Reported without any waiting, and before any request reaches the server.
        assertTrue(failed);
        assertTrue(queries.isEmpty());
    }

    @Test
    public void emptyAndNonNumericZoneIdsAreRejected() {
        // Null, empty, non-numeric, space-padded and empty-element lists must each make the
        // constructor throw IllegalArgumentException; for the null case fail gets no message.
        for (String zoneIds : new String[] {null, "", "12,ab", "12, 34", "12,,34"}) {
            try {
                new GNAdViewRequest(activity, zoneIds);
                fail(zoneIds);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
