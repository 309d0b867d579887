// Stand-in for the ad SDK's reward video zone info: the zone's ad sources, highest priority first.
package jp.co.privonia.gnadsdk.rewardvideo;

import java.util.ArrayList;

class ZoneInfo {
    final ArrayList<AdSourceEntry> adSources = new ArrayList<>();
}
