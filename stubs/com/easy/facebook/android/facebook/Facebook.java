// Stand-in for the Easy Facebook Android SDK (no registry here serves it): a signed-in session.
package com.easy.facebook.android.facebook;

public class Facebook {
	private final String accessToken;

	public Facebook(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
