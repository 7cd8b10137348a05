/*
 * Sends one Graph API GET for the stored path under the active Facebook session, asynchronously as
 * a one-request batch; BatchRequestCallback gets the reply.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

class BatchRequestRunner implements Runnable {
	final MyActivity activity;
	private final String path;

	BatchRequestRunner(MyActivity activity, String _path) {
		this.activity = activity;
		path = _path;
	}

	@Override
	public void run() {
		Request.executeBatchAsync(new Request(Session.getActiveSession(),
				path, null, HttpMethod.GET, new BatchRequestCallback(this,
						path)));
	}
}
