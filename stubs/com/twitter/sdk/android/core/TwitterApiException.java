// Stand-in for the Twitter Kit SDK (no registry here serves it): a call the server refused.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {
	public TwitterApiException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
