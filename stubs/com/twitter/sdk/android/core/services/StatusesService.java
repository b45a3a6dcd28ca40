// Stand-in for the Twitter Kit SDK (no registry here serves it). It stands for the posting server too: an update
// from a signed-in user with a status of 1 to 140 characters (a link counts as 23) is kept, in order,
// and answered with its Tweet; the answer comes later on the main thread.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class StatusesService {
	public static final List<String> posted = new ArrayList<String>();
	/** The server counts every link as 23 characters, whatever its length. */
	private static final String LINK_AS_COUNTED = "https://t.co/0123456789";

	private final TwitterSession session;

	public StatusesService(TwitterSession session) {
		this.session = session;
	}

	public Call update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
			Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
		return new Call(status);
	}

	public class Call {
		private final String status;

		Call(String status) {
			this.status = status;
		}

		public void enqueue(final Callback<Tweet> callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					String refused = null;
					if (session == null) {
						refused = "Could not authenticate you.";
					} else if (status == null || status.length() == 0) {
						refused = "Missing required parameter: status.";
					} else if (status.replaceAll("https?://\\S+", LINK_AS_COUNTED).length() > 140) {
						refused = "Status is over 140 characters.";
					}
					if (refused != null) {
						callback.failure(new TwitterApiException(refused));
						return;
					}
					posted.add(status);
					callback.success(new Result<Tweet>(new Tweet(status)));
				}
			});
		}
	}
}
