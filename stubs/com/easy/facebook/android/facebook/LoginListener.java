// Stand-in for the Easy Facebook Android SDK (no registry here serves it): what the sign-in reports.
package com.easy.facebook.android.facebook;

public interface LoginListener {
	void loginSuccess(Facebook facebook);

	void logoutSuccess();

	void loginFail();
}
