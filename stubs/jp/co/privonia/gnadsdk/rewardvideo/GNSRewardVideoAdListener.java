// Stand-in for the ad SDK's reward video listener interface.
package jp.co.privonia.gnadsdk.rewardvideo;

public interface GNSRewardVideoAdListener {
}
