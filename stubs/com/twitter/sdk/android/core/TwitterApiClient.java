// Stand-in for the Twitter Kit SDK (no registry here serves it): the API of the active session's user.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
	private final TwitterSession session;

	public TwitterApiClient(TwitterSession session) {
		this.session = session;
	}

	public StatusesService getStatusesService() {
		return new StatusesService(session);
	}
}
