// Stand-in for the Facebook service behind the SDK 3.x: the signed-in user, friends, permissions and Graph objects a run sets, and the dialogs shown.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FacebookStandIn {
	/** The user who signs in; while null every login fails. */
	public static GraphUser user;
	/** The signed-in user's friends. */
	public static final List<GraphUser> friends = new ArrayList<GraphUser>();
	/** The next login fails, or is cancelled. */
	public static boolean nextLoginFails;
	public static boolean nextLoginCancelled;
	/** The permissions the user has granted the app. */
	public static final List<String> permissions = new ArrayList<String>();
	/** Graph objects by id: the app requests and feed posts made through dialogs. */
	public static final Map<String, GraphObject> objects = new LinkedHashMap<String, GraphObject>();
	/** Every dialog shown, oldest first. */
	public static final List<ShownDialog> dialogs = new ArrayList<ShownDialog>();

	private static long lastId = 1000;

	public static final class ShownDialog {
		/** "feed" or "apprequests" */
		public final String kind;
		public final Bundle params;
		final WebDialog.OnCompleteListener listener;
		public boolean pending = true;

		ShownDialog(String kind, Bundle params, WebDialog.OnCompleteListener listener) {
			this.kind = kind;
			this.params = params;
			this.listener = listener;
		}
	}

	private static final class Node implements GraphUser {
		final Map<String, Object> properties = new HashMap<String, Object>();

		@Override
		public Object getProperty(String propertyName) {
			return properties.get(propertyName);
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public String getFirstName() {
			return (String) properties.get("first_name");
		}

		@Override
		public String getLastName() {
			return (String) properties.get("last_name");
		}

		@Override
		public String toString() {
			return properties.toString();
		}
	}

	private FacebookStandIn() {
	}

	public static GraphUser newUser(String id, String firstName, String lastName) {
		Node node = new Node();
		node.properties.put("id", id);
		node.properties.put("first_name", firstName);
		node.properties.put("last_name", lastName);
		node.properties.put("name", firstName + " " + lastName);
		return node;
	}

	public static void reset() {
		user = null;
		friends.clear();
		nextLoginFails = false;
		nextLoginCancelled = false;
		permissions.clear();
		objects.clear();
		dialogs.clear();
		Session.setActiveSession(null);
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Answers a Graph request from the data held here. */
	static Response answer(Session session, String graphPath, HttpMethod method) {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "An active access token must be used."));
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (method == HttpMethod.GET) {
			if (path.equals("me") && user != null) {
				return new Response(user, null);
			}
			if (path.equals("me/friends")) {
				Node node = new Node();
				node.properties.put("data", new ArrayList<GraphUser>(friends));
				return new Response(node, null);
			}
			if (objects.containsKey(path)) {
				return new Response(objects.get(path), null);
			}
		} else if (method == HttpMethod.DELETE) {
			if (objects.remove(path) != null) {
				Node node = new Node();
				node.properties.put("success", Boolean.TRUE);
				return new Response(node, null);
			}
		}
		return new Response(null, new FacebookRequestError(100, "Unsupported " + method + " request: " + path));
	}

	/** Called by WebDialog.show(): the dialog stays pending until completeDialog or cancelDialog. */
	public static void dialogShown(String kind, Bundle params, WebDialog.OnCompleteListener listener) {
		dialogs.add(new ShownDialog(kind, params, listener));
	}

	private static ShownDialog pendingDialog() {
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).pending) {
				return dialogs.get(i);
			}
		}
		throw new IllegalStateException("no dialog is showing");
	}

	/**
	 * The user sends the latest pending dialog. A feed post or an app request is kept in objects;
	 * the request goes to the given ids, or else to the ids in its "to" param.
	 */
	public static void completeDialog(String... to) {
		final ShownDialog dialog = pendingDialog();
		dialog.pending = false;
		final Bundle values = new Bundle();
		Node node = new Node();
		for (String key : dialog.params.keySet()) {
			node.properties.put(key, dialog.params.get(key));
		}
		node.properties.put("from", user != null ? user.getId() : null);
		String id = String.valueOf(++lastId);
		if (dialog.kind.equals("feed")) {
			id = (user != null ? user.getId() : "0") + "_" + id;
			values.putString("post_id", id);
		} else {
			List<String> recipients = new ArrayList<String>(Arrays.asList(to));
			String param = dialog.params.getString("to");
			if (recipients.isEmpty() && param != null) {
				recipients.addAll(Arrays.asList(param.split(",")));
			}
			values.putString("request", id);
			for (int i = 0; i < recipients.size(); i++) {
				values.putString("to[" + i + "]", recipients.get(i));
			}
			node.properties.put("to", recipients);
		}
		node.properties.put("id", id);
		objects.put(id, node);
		post(new Runnable() {
			@Override
			public void run() {
				if (dialog.listener != null) {
					dialog.listener.onComplete(values, null);
				}
			}
		});
	}

	/** The user closes the latest pending dialog without sending it. */
	public static void cancelDialog() {
		final ShownDialog dialog = pendingDialog();
		dialog.pending = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (dialog.listener != null) {
					dialog.listener.onComplete(null, new FacebookOperationCanceledException());
				}
			}
		});
	}
}
