// Stand-in for the banner SDK's base ad view: the fields and hooks BannerView uses; it requests nothing.
package jp.norvemex.mb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONException;

public abstract class AdView2 extends RelativeLayout implements View.OnClickListener {
    final Context context;
    /** "portrait" or "landscape". */
    String orientation = "portrait";
    boolean animated;
    int width = 320;
    int height = 50;

    AdView2(Context context) {
        super(context);
        this.context = context;
    }

    /** Fetches the banner image. */
    abstract void loadImage();

    void updateLayout() {
    }

    void parseResponse(String data) throws JSONException {
    }

    @Override
    public void onClick(View view) {
    }

    /** Opens the landing URL in a browser; an empty URL opens nothing. */
    void openLink(String url) {
        if (url == null || url.length() == 0)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
