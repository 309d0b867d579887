package com.lib.facebook;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Web session helpers for the SNS logins.
 */
public class Util {

    /**
     * Removes all WebView cookies, which ends any login session kept in them.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
