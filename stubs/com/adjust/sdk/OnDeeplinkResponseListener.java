// Stand-in for Adjust's OnDeeplinkResponseListener interface.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
