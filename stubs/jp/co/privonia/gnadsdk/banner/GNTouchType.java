// Stand-in for the ad SDK's banner touch type; no ad SDK is rebuilt here.
package jp.co.privonia.gnadsdk.banner;

public enum GNTouchType {
    TAP_AND_FLICK
}
