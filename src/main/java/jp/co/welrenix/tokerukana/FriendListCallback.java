/*
 * Receives the friend-list result and queues either FriendListRunnable or FriendListErrorRunnable
 * on MyActivity.glView, so the work runs from that view's event queue, not the request callback.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.List;

class FriendListCallback implements Request.GraphUserListCallback {
	final MyActivity activity;
	
	FriendListCallback(MyActivity ma) {
		activity = ma;
	}
	
	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		if (response.getError() == null) {
			MyActivity.glView.queueEvent(new FriendListRunnable(this, users));
		}
		else {
			MyActivity.glView.queueEvent(new FriendListErrorRunnable(this));
		}

	}
}
