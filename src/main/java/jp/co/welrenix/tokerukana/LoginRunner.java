package jp.co.welrenix.tokerukana;

import com.facebook.Session;

/**
 * Opens the Facebook session through the login; the state changes arrive in both session callbacks.
 */
class LoginRunner implements Runnable {
	final MyActivity activity;

	LoginRunner(MyActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		Session.openActiveSession(activity, true, new SessionChangeCallback(activity));
		Session.getActiveSession().addCallback(new SessionStatusCallback(activity));
	}
}
