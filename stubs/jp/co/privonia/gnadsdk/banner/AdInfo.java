// Stand-in for the ad SDK's ad description that GNAdViewRequest builds from the server's JSON.
package jp.co.privonia.gnadsdk.banner;

class AdInfo {
    final String zoneId;
    final int cycle;
    final int browserType;
    final String jsTag;
    final boolean detectBlank;
    int refreshInterval;

    AdInfo(String zoneId, int cycle, int browserType, String jsTag, boolean detectBlank) {
        this.zoneId = zoneId;
        this.cycle = cycle;
        this.browserType = browserType;
        this.jsTag = jsTag;
        this.detectBlank = detectBlank;
    }
}
