// Stand-in for the ad SDK's banner size (width and height in dp); no ad SDK is rebuilt here.
package jp.co.privonia.gnadsdk.banner;

public class GNAdSize {
    public static final GNAdSize W320H50 = new GNAdSize(320, 50);
    public static final GNAdSize W300H250 = new GNAdSize(300, 250);

    public final int w;
    public final int h;

    public GNAdSize(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
