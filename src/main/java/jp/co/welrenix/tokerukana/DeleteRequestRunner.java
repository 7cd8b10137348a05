/*
 * Sends an asynchronous Graph API DELETE for the stored path under the active Facebook session, as
 * a one-request batch whose reply goes to DeleteRequestCallback.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class DeleteRequestRunner implements Runnable {
	final MyActivity activity;
	private final String path;

	DeleteRequestRunner(MyActivity activity, String _path) {
		this.activity = activity;
		path = _path;
	}

	@Override
	public void run() {
		Request.executeBatchAsync(new Request(Session.getActiveSession(),
				path, null, HttpMethod.DELETE, new DeleteRequestCallback(this)));
	}
}
