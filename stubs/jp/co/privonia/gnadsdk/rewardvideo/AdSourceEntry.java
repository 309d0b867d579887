// Stand-in for the ad SDK's reward video ad source (one ad network of a zone).
package jp.co.privonia.gnadsdk.rewardvideo;

class AdSourceEntry {
    final String name;

    AdSourceEntry(String name) {
        this.name = name;
    }
}
