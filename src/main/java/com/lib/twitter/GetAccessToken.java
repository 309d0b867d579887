/*
 * Exchanges an OAuth request token and verifier for an access token on a background thread; the
 * caller gets the result through the task, and null comes back when the exchange throws a
 * TwitterException, which is only logged.
 */
package com.lib.twitter;

import android.os.AsyncTask;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class GetAccessToken extends AsyncTask<Void, Void, AccessToken> {
	private Twitter twitter;
	private String verifier;
	private RequestToken requestToken;

	public GetAccessToken(Twitter twitter, String verifier, RequestToken requestToken) {
		this.twitter = twitter;
		this.verifier = verifier;
		this.requestToken = requestToken;
	}

	@Override
	protected AccessToken doInBackground(Void... params) {
		AccessToken accessToken = null;
		try {
			accessToken = this.twitter.getOAuthAccessToken(requestToken, verifier);
		} catch (TwitterException twitterException) {
			Log.e("GetAccessToken:", twitterException.getMessage());
		}
		return accessToken;
	}
}
