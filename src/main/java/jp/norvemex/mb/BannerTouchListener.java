/*
 * Handles touches on the banner's GIF web view the way a click on the banner is handled. On finger
 * lift it either opens the link at once or zooms first and leaves the opening to a
 * TouchAnimationListener.
 */
package jp.norvemex.mb;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class BannerTouchListener implements View.OnTouchListener
{
    final BannerView banner;
    
    BannerTouchListener(BannerView bannerView)
    {
        banner = bannerView;
    }
    
    /**
     * Called for each motion event of a touch; only the lift that ends it acts, so a tap acts once.
     */
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() != MotionEvent.ACTION_UP)
            return false;
        if(banner.animated)
        {
            // Scales to 130% about the banner's centre; for a 320×50 banner the pivot is (160,
            // 25).
            Animation animation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.ABSOLUTE, banner.width / 2, Animation.ABSOLUTE, banner.height / 2);
            animation.setDuration(1000L);
            animation.setAnimationListener(new TouchAnimationListener(this));
            banner.startAnimation(animation);
        }
        else
        {
            banner.openLink(banner.linkUrl);
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
