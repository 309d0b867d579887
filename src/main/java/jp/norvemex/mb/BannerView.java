/*
 * Shows one banner ad and opens its landing link on click or tap. parseResponse stores the image
 * and link URLs from the JSON reply. loadImage then picks the URL for the current orientation and
 * downloads it unless it is a GIF. updateLayout places either the web view or the image view. Each
 * step reads fields the previous one set, so they must run in that order.
 */
package jp.norvemex.mb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visible view which displays the content of a banner ad.
 * <p>
 * When users click on this view, it will navigate to the corresponding landing
 * url.
 */
final class BannerView extends AdView2
{
    private final String logTag = "BannerView";

    private final Boolean debugEnabled = false;
    
    private ImageView imageView = null;
    private WebView webView = null;
    /**
     * Package-visible because the touch and animation listeners read it when opening the link.
     */
    String linkUrl = "";
    private String imageUrl = "";

    /**
     * Set only when parseResponse sees landscape orientation; otherwise it stays empty.
     */
    private String alternateImageUrl = "";
    private Bitmap bitmap = null;
    private Boolean isGif = false;
    private String currentUrl = "";
    
    View.OnTouchListener touchListener = new BannerTouchListener(this);

    BannerView(Context context)
    {
        super(context);
        
        imageView = new ImageView(this.context);
        webView = new WebView(this.context);
        // Taps on the GIF web view go through the touch listener, which mirrors onClick.
        webView.setOnTouchListener(touchListener);
        
        setOnClickListener(this);
    }

    @Override
    final void loadImage()
    {
        try
        {
            currentUrl = orientation.equals("landscape") ? alternateImageUrl : imageUrl;
            isGif = currentUrl.endsWith(".gif");
            // GIFs are shown through the web view, other images are decoded here
            if(!isGif)
            {
                // On a malformed URL or read error the catch blocks below swallow the exception,
                // leaving bitmap at its previous value, possibly null.
                InputStream stream = new URL(currentUrl).openStream();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
        }
        catch (MalformedURLException ex)
        {
            if(debugEnabled)
                ex.printStackTrace();
        }
        catch (IOException ex)
        {
            if(debugEnabled)
                ex.printStackTrace();
        }
    }

    @Override
    final void updateLayout()
    {
        super.updateLayout();
        // Clears the previous ad's child first; with no GIF and no bitmap the banner is left
        // empty.
        removeAllViews();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(params);
        
        if(isGif)
        {
            webView.loadUrl(currentUrl);
            addView(webView, params);
            return;
        }
                
        if(bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            addView(imageView, params);
        }
    }

    @Override
    final void parseResponse(String data) throws JSONException
    {
        super.parseResponse(data);
        if(debugEnabled)
            Log.d(logTag, data);
        JSONObject json = new JSONObject(data);
        imageUrl = json.getString("src");
        linkUrl = json.getString("href");
        if(orientation.equals("landscape"))
        {
            // A landscape reply without alter.src throws JSONException here and fails the parse.
            JSONObject alter = json.getJSONObject("alter");
            alternateImageUrl = alter.getString("src");
        }
    }

    @Override
    public final void onClick(View view)
    {
        super.onClick(view);

        if(animated)
        {
            // The same one-second zoom about the centre as in BannerTouchListener;
            // BannerAnimationListener opens the link when it ends.
            Animation animation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.ABSOLUTE, width/2, Animation.ABSOLUTE, height/2);
            animation.setDuration(1000L);
            animation.setAnimationListener(new BannerAnimationListener(this));
            startAnimation(animation);
        }
        else
        {
            openLink(linkUrl);
        }
    }
}
