/*
 * Exercises the Twitter helper against its SB_SNS preferences. Login state follows the oauth_token
 * key alone, and showDialogGetInfor is true only while logged in with no stored user name. Logout
 * clears the tokens, the name and the web cookies. The second test expects login, the OAuth
 * callback and a tweet each to report false when the service cannot be reached.
 */
package com.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;

import com.sb.qrcode.pages.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the helper reads, so writes made here are what the helper sees.
     */
    private final SharedPreferences sns = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE);

    @Test
    public void onlyTheTokenAuthenticatesAndLogoutRemovesSessionNameAndCookies() {
        sns.edit().putString("oauth_token_secret", "secret").commit();
        assertFalse("a secret alone is no login", TwitterUtils.isAuthenticated(context));

        sns.edit().putString("oauth_token", "token").commit();
        assertTrue(TwitterUtils.isAuthenticated(context));
        assertTrue("logged in, name not fetched yet", TwitterUtils.showDialogGetInfor(context));
        sns.edit().putString("user_twitter", "Taro").commit();
        assertFalse(TwitterUtils.showDialogGetInfor(context));

        // A cookie is set first so the check after logout proves the cookie store is cleared, not
        // just the preferences.
        CookieManager.getInstance().setCookie("https://twitter.com", "auth_token=abc");
        TwitterUtils.logout(context);
        assertFalse(TwitterUtils.isAuthenticated(context));
        assertFalse(sns.contains("oauth_token_secret"));
        assertNull(TwitterUtils.getUserFromFile(context));
        assertNull(CookieManager.getInstance().getCookie("https://twitter.com"));
    }

    @Test(timeout = 60000)
    public void unreachableServiceFailsLoginCallbackAndTweet() {
        // Bounds each HTTP call, so a network that drops packets fails fast too.
        System.setProperty("twitter4j.http.connectionTimeout", "3000");
        System.setProperty("twitter4j.http.readTimeout", "3000");
        // Sets the Facebook id and the consumer key and secret, as the app does before sharing.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertFalse(TwitterUtils.login(settings, null));
        assertNull("no sign-in page opened", shadowOf(settings).getNextStartedActivity());

        assertFalse(TwitterUtils.handleOAuthCallback(context, Uri.parse("oauth://sb?oauth_verifier=v"), null));
        assertFalse(TwitterUtils.isAuthenticated(context));

        // Tokens are stored by hand so sendTweet gets past the login state and fails on the
        // network call itself.
        sns.edit().putString("oauth_token", "token").putString("oauth_token_secret", "secret").commit();
        assertFalse(TwitterUtils.sendTweet(context, "QR", null));
    }
}
