// Stand-in for the ad SDK's adapter to one reward video ad network.
package jp.co.privonia.gnadsdk.rewardvideo;

public abstract class GNSAdaptee {

    /** Receives an adaptee's load results. */
    public interface GNSAdapteeListener {
    }

    public abstract String getAdnetworkName();

    /** @return true when the adaptee holds an ad ready to play */
    public abstract boolean canShow();

    public abstract void preload();
}
