package jp.co.welrenix.tokerukana;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Forwards every session state change, errors included, to the activity.
 */
class SessionStatusCallback2 implements Session.StatusCallback {

	final MyActivity activity;

	SessionStatusCallback2(MyActivity a) {
		activity = a;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		activity.onSessionStateChange(session, state, exception);
	}
}
