/*
 * Drives a Twitter OAuth sign-in and then posts or reads with the stored credentials. Callers set
 * the consumer key and secret with setConsumerId before login, since both client builders read
 * them. login stores a client and request token in static fields and opens the browser;
 * handleOAuthCallback must later run in the same process so it reuses those fields, then saves the
 * access token in the SB_SNS preferences. settingTwitter rebuilds the shared client from those
 * tokens before each read or post, and logout removes them along with the cached user name.
 */
package com.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lib.facebook.Util;
import com.lib.twitter.GetAccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

	public static final String		CALLBACK_URL	= "oauth://sb";
	private static RequestToken		requestToken;
	private static String			CONSUMER_KEY	= "";
	private static String			CONSUMER_SECRET	= "";
	private static Twitter			twitter;

	public static User getInfo(Context context) {
		User u = null;
		settingTwitter(context);
		try {
			// Any failure, including having no stored login, is swallowed and yields null.
			u = twitter.showUser(twitter.getId());
		} catch (Exception e) {
		}
		return u;
	}

	public static String getUserFromFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE);
		String account = prefs.getString("user_twitter", null);
		return account;
	}

	public static String getUserName(Context context) {
		String name = getUserFromFile(context);
		// The name is cached in preferences after the first successful lookup, so later calls skip
		// the network until logout removes it.
		if (name == null) {
			settingTwitter(context);
			try {
				User u = twitter.showUser(twitter.getId());
				name = u.getName();
				if (name != null) {
					SharedPreferences.Editor editor = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE).edit();
					editor.putString("user_twitter", name);
					editor.commit();
				}

			} catch (Exception e) {
				return null;
			}
		}

		return name;
	}

	/**
	 * OAuthの認証が完了したかを調べる.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param uri
	 *            コールバック関数で渡されたUri
	 * @return OAuthが完了したらtrue
	 */
	public static boolean handleOAuthCallback(Context context, Uri uri, String callback) {
		if (callback == null) {
			callback = CALLBACK_URL;
		}

		boolean authenticated = false;

		if (uri != null && uri.toString().startsWith(callback)) {
			String verifier = uri.getQueryParameter("oauth_verifier");

			try {
				// get() blocks the calling thread until the task finishes; a failed exchange
				// returns null, so getToken throws, the catch logs it and false is returned.
				AccessToken accessToken = new GetAccessToken(twitter, verifier, requestToken).execute().get();
				SharedPreferences.Editor editor = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE).edit();
				editor.putString("oauth_token", accessToken.getToken());
				editor.putString("oauth_token_secret", accessToken.getTokenSecret());
				editor.commit();

				authenticated = true;
			} catch (Exception e) {
				Log.e("Exception", "" + e.getMessage());
			}
		}

		return authenticated;
	}

	/**
	 * 認証済みかを調べる.
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 認証済みならtrue
	 */
	public static boolean isAuthenticated(Context context) {
		SharedPreferences pref = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE);
		String key = pref.getString("oauth_token", null);
		// Only the token's presence is checked, not whether it still works.
		boolean isAuth = (key != null) ? true : false;
		return isAuth;
	}

	/**
	 * 認証画面を開く.
	 * 
	 * @param activity
	 *            アクティビティ
	 */
	public static boolean login(Activity activity, String callback) {
		if (callback == null) {
			callback = CALLBACK_URL;
		}
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration Conf = confbuilder.setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET).build();
		twitter = new TwitterFactory(Conf).getInstance();
		try {
			requestToken = twitter.getOAuthRequestToken(callback);
			// force_login=true is appended to the authentication URL before it is handed to
			// whichever app handles ACTION_VIEW.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL() + "&force_login=true")));
			return true;
		} catch (Exception e) {
			Log.e("Error Twitter", "" + e.getMessage());
		}
		return false;
	}

	public static void logout(Context context) {
		Util.clearCookies(context);
		SharedPreferences.Editor editor = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE).edit();
		editor.remove("oauth_token");
		editor.remove("oauth_token_secret");
		editor.remove("user_twitter");
		editor.commit();
	}

	public static boolean sendTweet(Context context, String txt, Bitmap bm) {
		Boolean result;
		try {
			// settingTwitter replaces the static client, so the one built by login is discarded
			// here.
			settingTwitter(context);
			StatusUpdate statusUpdate = new StatusUpdate(txt);
			if (bm != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is re-encoded as JPEG at quality 100 and passed on as an in-memory
				// stream.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byte_arr = stream.toByteArray();
				statusUpdate.setMedia("", new ByteArrayInputStream(byte_arr));
			}
			twitter.updateStatus(statusUpdate);
			result = true;
		} catch (Exception e) {
			result = false;
			Log.e("sendTweet:", "" + e.getMessage());
		}
		return result;
	}

	/**
	 * コンシューマIDの設定.
	 * 
	 * @param key
	 *            key
	 * @param secret
	 *            secret
	 */
	public static void setConsumerId(String key, String secret) {
		CONSUMER_KEY = key;
		CONSUMER_SECRET = secret;
	}

	public static void settingTwitter(Context context) {
		SharedPreferences pref = context.getSharedPreferences("SB_SNS", Context.MODE_PRIVATE);
		String token = pref.getString("oauth_token", "");
		String secret = pref.getString("oauth_token_secret", "");
		Configuration conf = new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET)
				.setOAuthAccessToken(token).setOAuthAccessTokenSecret(secret).build();
		// Each call creates a new client and replaces the shared one that every static method here
		// reads.
		twitter = new TwitterFactory(conf).getInstance();

	}

	public static boolean showDialogGetInfor(Context activity) {
		// True when logged in but no user name is cached yet.
		return isAuthenticated(activity) && (getUserFromFile(activity) == null);
	}

}
