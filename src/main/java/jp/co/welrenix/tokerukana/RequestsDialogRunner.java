/*
 * Builds and shows a Facebook app-requests dialog on the host activity with the given parameters
 * and the active session; the outcome goes to RequestsDialogListener.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class RequestsDialogRunner implements Runnable {
	final MyActivity activity;
	private final MyActivity host;
	private final Bundle params;

	RequestsDialogRunner(MyActivity activity, MyActivity h, Bundle _params) {
		this.activity = activity;
		host = h;
		params = _params;
	}

	@Override
	public void run() {
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(host,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new RequestsDialogListener(this))
				.build();
		requestsDialog.show();
	}
}
