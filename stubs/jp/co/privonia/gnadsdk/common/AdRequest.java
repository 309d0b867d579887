// Stand-in for the ad SDK's ad request: builds the ad URL from the base URL and the parameters set on it.
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.net.Uri;

public class AdRequest {
    private final GNAdLogger logger;
    private final String zoneIds;
    private String baseUrl = "";
    private String testSdkBaseUrl;
    private String extraParameters = "";
    private boolean testMode;
    private boolean geoLocationEnable;

    public AdRequest(GNAdLogger logger, Context context, String zoneIds) {
        this.logger = logger;
        this.zoneIds = zoneIds;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A test server URL; when set, it replaces the base URL. */
    public void setTestSdkBaseUrl(String testSdkBaseUrl) {
        this.testSdkBaseUrl = testSdkBaseUrl;
    }

    /** Query text appended as is, e.g. "a=1&b=2". */
    public void setExtraParameters(String extraParameters) {
        this.extraParameters = extraParameters;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setGeoLocationEnable(boolean geoLocationEnable) {
        this.geoLocationEnable = geoLocationEnable;
    }

    /**
     * @return the base URL (or the test one) with zoneid, test and geo parameters and the extra
     * parameters, e.g. "http://127.0.0.1:8080/ads?zoneid=12%2C34&test=0&geo=0"
     */
    public String buildUrl() {
        String base = (testSdkBaseUrl != null && testSdkBaseUrl.length() > 0) ? testSdkBaseUrl : baseUrl;
        String url = Uri.parse(base).buildUpon()
                .appendQueryParameter("zoneid", zoneIds)
                .appendQueryParameter("test", testMode ? "1" : "0")
                .appendQueryParameter("geo", geoLocationEnable ? "1" : "0")
                .build().toString();
        if (extraParameters != null && extraParameters.length() > 0)
            url += "&" + extraParameters;
        logger.i("AdRequest", "url : " + url);
        return url;
    }
}
