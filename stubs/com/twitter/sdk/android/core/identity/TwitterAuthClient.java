// Stand-in for the Twitter Kit SDK (no registry here serves it). Sign-in is not rebuilt: authorize signs a user
// in at once with a new token, makes that session the active one and answers success.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
	private static final int REQUEST_CODE = 140;

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		TwitterSession session = new TwitterSession(token, System.currentTimeMillis(), "user");
		TwitterCore.getInstance().getSessionManager().setActiveSession(session);
		callback.success(new Result<TwitterSession>(session));
	}

	public int getRequestCode() {
		return REQUEST_CODE;
	}

	/** authorize finishes at once, so no sign-in screen is ever waiting for its result here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
