// Stand-in for the Easy Facebook Android SDK (no registry here serves it). Sign-in is not rebuilt:
// login() signs in at once with a new access token from the stand-in server (GraphApi), keeps the
// token in the activity's preferences and hands the session to the activity, its LoginListener.
package com.easy.facebook.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.easy.facebook.android.apicall.GraphApi;

public class FBLoginManager {
	private static final String PREFS = "easy_facebook_session";
	private static final String KEY_TOKEN = "access_token";

	private final Activity activity;

	public FBLoginManager(Activity activity, int layout, String appId, String[] permissions) {
		this.activity = activity;
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void login() {
		String token = GraphApi.issueToken();
		prefs().edit().putString(KEY_TOKEN, token).commit();
		((LoginListener) activity).loginSuccess(new Facebook(token));
	}

	/** The sign-in screen's result: the sign-in has finished. */
	public void loginSuccess(Intent data) {
		login();
	}

	public boolean existsSavedFacebook() {
		return prefs().contains(KEY_TOKEN);
	}

	public void loadFacebook() {
		((LoginListener) activity).loginSuccess(new Facebook(prefs().getString(KEY_TOKEN, null)));
	}

	public void displayToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
