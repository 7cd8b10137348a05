// Stand-in for the Facebook Android SDK 3.x Request: a Graph API request answered from FacebookStandIn on the main looper.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	/**
	 * The parameters bundle is ignored here, so fields or other parameters the SDK would send
	 * change nothing in the answer.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					List<GraphUser> users = response.getGraphObject() == null ? null
							: (List<GraphUser>) response.getGraphObject().getProperty("data");
					callback.onCompleted(users, response);
				}
			}
		});
	}

	/**
	 * Returns nothing, where the SDK's executeAsync returns a RequestAsyncTask.
	 */
	public final void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(final Request... requests) {
		FacebookStandIn.post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					Response response = FacebookStandIn.answer(request.session, request.graphPath, request.httpMethod);
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			}
		});
	}
}
