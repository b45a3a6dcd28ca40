// Stand-in for the Twitter Kit SDK (no registry here serves it): holds the active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
	private T activeSession;

	public T getActiveSession() {
		return activeSession;
	}

	public void setActiveSession(T session) {
		activeSession = session;
	}
}
