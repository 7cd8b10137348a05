/*
 * Sends an asynchronous /me request under the active Facebook session; the reply goes to
 * MeRequestCallback.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Request;
import com.facebook.Session;

class MeRequestRunner implements Runnable {
	final MyActivity activity;

	MeRequestRunner(MyActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		Request.newMeRequest(Session.getActiveSession(),
				new MeRequestCallback(MeRequestRunner.this)).executeAsync();
	}
}
