// Stand-in for the Facebook Android SDK 3.x WebDialog: feed and app-request dialogs, recorded in FacebookStandIn until a run completes them.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

public class WebDialog {
	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
		this.action = action;
		this.parameters = parameters;
		this.listener = listener;
	}

	/**
	 * Unlike the SDK dialog, nothing is displayed; the action, parameters and listener are handed
	 * to FacebookStandIn instead.
	 */
	public void show() {
		FacebookStandIn.dialogShown(action, parameters, listener);
	}

	public abstract static class BuilderBase<T extends BuilderBase<?>> {
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Session session, String action, Bundle parameters) {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("Attempted to use a Session that was not open.");
			}
			this.action = action;
			this.parameters = parameters != null ? parameters : new Bundle();
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "apprequests", parameters);
		}
	}
}
