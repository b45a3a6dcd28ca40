// Stand-in for the Twitter Kit SDK (no registry here serves it): a failed call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
	public TwitterException(String message) {
		super(message);
	}
}
