// Stand-in for the Twitter Kit SDK (no registry here serves it): the answer to an asynchronous call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
