/*
 * Opens the banner's landing link once the zoom animation started by a click on the banner
 * finishes, so the link opens after the effect ends.
 */
package jp.norvemex.mb;

import android.view.animation.Animation;

final class BannerAnimationListener implements Animation.AnimationListener
{
    final BannerView banner;
    
    BannerAnimationListener(BannerView bannerView)
    {
        banner = bannerView;
    }
    
    public final void onAnimationEnd(Animation animation)
    {
        // Reads linkUrl only now, at the animation's end.
        banner.openLink(banner.linkUrl);
    }

    public final void onAnimationRepeat(Animation animation)
    {
        
    }

    public final void onAnimationStart(Animation animation)
    {
        
    }

}
