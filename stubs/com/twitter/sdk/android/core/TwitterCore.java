// Stand-in for the Twitter Kit SDK (no registry here serves it): the SDK's single instance.
package com.twitter.sdk.android.core;

public class TwitterCore {
	private static TwitterCore instance;

	private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

	public static synchronized TwitterCore getInstance() {
		if (instance == null) {
			instance = new TwitterCore();
		}
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}

	public TwitterApiClient getApiClient() {
		return new TwitterApiClient(sessionManager.getActiveSession());
	}
}
