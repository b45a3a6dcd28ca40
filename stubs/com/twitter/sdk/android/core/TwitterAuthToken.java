// Stand-in for the Twitter Kit SDK (no registry here serves it): a user's OAuth 1.0a token.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
	public final String token;
	public final String secret;

	public TwitterAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	/** OAuth 1.0a user tokens have no expiry date. */
	public boolean isExpired() {
		return false;
	}
}
