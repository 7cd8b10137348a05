/*
 * Reacts only to CLOSED_LOGIN_FAILED: it queues LoginFailedRunnable on the GL view and removes
 * itself from the active session, so that session's later changes no longer reach it.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
	final MyActivity activity;
	SessionStatusCallback(MyActivity ma) {
		activity = ma;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state == SessionState.CLOSED_LOGIN_FAILED) {
			MyActivity.glView.queueEvent(new LoginFailedRunnable(this));
			Session.getActiveSession().removeCallback(this);
		}
		
	}
}
