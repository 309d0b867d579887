/*
 * Opens the banner's landing link when the zoom started by a touch on the GIF web view ends,
 * reaching the banner through the stored touch listener.
 */
package jp.norvemex.mb;

import android.view.animation.Animation;

final class TouchAnimationListener implements Animation.AnimationListener
{
    final BannerTouchListener touchListener;
    
    TouchAnimationListener(BannerTouchListener listener)
    {
        touchListener = listener;
    }

    public final void onAnimationEnd(Animation animation)
    {
        BannerView bannerView = touchListener.banner;
        bannerView.openLink(bannerView.linkUrl);
    }

    public final void onAnimationRepeat(Animation animation)
    {
        
    }

    public final void onAnimationStart(Animation animaiton)
    {
        
    }

}
