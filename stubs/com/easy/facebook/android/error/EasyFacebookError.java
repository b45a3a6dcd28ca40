// Stand-in for the Easy Facebook Android SDK (no registry here serves it): an error the server answered.
package com.easy.facebook.android.error;

public class EasyFacebookError extends Exception {
	public EasyFacebookError(String message) {
		super(message);
	}
}
