// Stand-in for the Facebook Android SDK 3.x Session: login and permissions against FacebookStandIn, callbacks posted to the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	/**
	 * The context is ignored here; the SDK's constructor uses it to read the application id and
	 * the cached token.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a new active session through the login (the app always allows the login UI).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored in this stub, whereas the SDK, when it is false, opens only from
		// a cached token and returns null otherwise.
		final Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		session.open();
		return session;
	}

	private void open() {
		state = SessionState.OPENING;
		notifyState(SessionState.OPENING, null);
		FacebookStandIn.post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				Exception exception = null;
				if (FacebookStandIn.nextLoginCancelled) {
					exception = new FacebookOperationCanceledException("Log in attempt was cancelled.");
				} else if (FacebookStandIn.user == null || FacebookStandIn.nextLoginFails) {
					exception = new FacebookException("Log in attempt failed.");
				}
				FacebookStandIn.nextLoginCancelled = false;
				FacebookStandIn.nextLoginFails = false;
				state = exception == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
				dispatch(state, exception);
			}
		});
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final List<String> getPermissions() {
		if (!isOpened()) {
			return Collections.emptyList();
		}
		return new ArrayList<String>(FacebookStandIn.permissions);
	}

	public final void requestNewPublishPermissions(final NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions need an open session.");
		}
		FacebookStandIn.post(new Runnable() {
			@Override
			public void run() {
				if (!isOpened()) {
					return;
				}
				for (String p : request.permissions) {
					if (!FacebookStandIn.permissions.contains(p)) {
						FacebookStandIn.permissions.add(p);
					}
				}
				state = SessionState.OPENED_TOKEN_UPDATED;
				dispatch(state, null);
			}
		});
	}

	/**
	 * The stand-in signs in without starting an activity, so no activity result belongs to a
	 * session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Only the state changes here; the SDK also clears the cached token and the login cookies.
	 */
	public final void closeAndClearTokenInformation() {
		if (!state.isClosed()) {
			state = SessionState.CLOSED;
			notifyState(SessionState.CLOSED, null);
		}
	}

	public final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public final void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	private void notifyState(final SessionState newState, final Exception exception) {
		FacebookStandIn.post(new Runnable() {
			@Override
			public void run() {
				dispatch(newState, exception);
			}
		});
	}

	private void dispatch(SessionState newState, Exception exception) {
		final List<StatusCallback> list;
		synchronized (callbacks) {
			list = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : list) {
			callback.call(this, newState, exception);
		}
	}
}
