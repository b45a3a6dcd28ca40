// Stand-in for the Twitter Kit SDK (no registry here serves it): a posted status.
package com.twitter.sdk.android.core.models;

public class Tweet {
	public final String text;

	public Tweet(String text) {
		this.text = text;
	}
}
