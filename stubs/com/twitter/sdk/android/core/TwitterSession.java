// Stand-in for the Twitter Kit SDK (no registry here serves it): a signed-in user, kept by the app as JSON.
package com.twitter.sdk.android.core;

public class TwitterSession {
	private final TwitterAuthToken authToken;
	private final long id;
	private final String userName;

	public TwitterSession(TwitterAuthToken authToken, long id, String userName) {
		this.authToken = authToken;
		this.id = id;
		this.userName = userName;
	}

	public TwitterAuthToken getAuthToken() {
		return authToken;
	}
}
