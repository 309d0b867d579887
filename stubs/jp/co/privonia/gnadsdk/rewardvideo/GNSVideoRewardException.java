// Stand-in for the ad SDK's reward video error: the ad network's name and an error code.
package jp.co.privonia.gnadsdk.rewardvideo;

public class GNSVideoRewardException extends Exception {
    private final String adnetworkName;
    private final int code;

    public GNSVideoRewardException(String adnetworkName, int code) {
        super(adnetworkName + " error " + code);
        this.adnetworkName = adnetworkName;
        this.code = code;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }

    public int getCode() {
        return code;
    }
}
