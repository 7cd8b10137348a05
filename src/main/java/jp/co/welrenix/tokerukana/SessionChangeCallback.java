/*
 * Forwards every Facebook session status change, with its state and any exception, to the
 * activity's onSessionStateChange.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionChangeCallback implements Session.StatusCallback {

	final MyActivity activity;

	SessionChangeCallback(MyActivity a) {
		activity = a;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		activity.onSessionStateChange(session, state, exception);
	}
}
