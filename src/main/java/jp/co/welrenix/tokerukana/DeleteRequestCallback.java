/*
 * Callback for the Graph API DELETE sent by DeleteRequestRunner; the response is ignored.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Request;
import com.facebook.Response;

class DeleteRequestCallback implements Request.Callback {

	DeleteRequestCallback(DeleteRequestRunner p) {
		parent = p;
	}

	@Override
	public void onCompleted(Response response) {
	}

	final DeleteRequestRunner parent;
}
