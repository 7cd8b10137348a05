/*
 * Receives the reply to a Graph API GET started by BatchRequestRunner and shows the requested path
 * as a toast on the UI thread, whatever the response holds.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

class BatchRequestCallback implements Request.Callback {
	private final String path;

	BatchRequestCallback(BatchRequestRunner p, String _path) {
		parent = p;
		path = _path;
	}

	@Override
	public void onCompleted(Response response) {
		GraphObject go = response.getGraphObject();
		FacebookRequestError error = response.getError();
		if (go != null) {
			if (go.getProperty("data") != null) {
			}
		}
		parent.activity.showToastOnUi(path);
	}

	/**
	 * Used to reach the activity that shows the toast.
	 */
	final BatchRequestRunner parent;
}
