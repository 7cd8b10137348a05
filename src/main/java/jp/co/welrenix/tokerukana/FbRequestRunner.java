/*
 * Starts an already built Facebook request asynchronously when run; the activity reference is only
 * stored.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Request;

class FbRequestRunner implements Runnable {
	final MyActivity activity;
	private final Request request;

	FbRequestRunner(MyActivity activity, Request r) {
		this.activity = activity;
		request = r;
	}

	@Override
	public void run() {
		request.executeAsync();
	}
}
