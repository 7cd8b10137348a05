/*
 * Builds and shows a Facebook feed dialog on the host activity with the given parameters and the
 * active session; completion goes to FeedDialogListener.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class FeedDialogRunner implements Runnable {
	final MyActivity activity;
	private final MyActivity host;
	private final Bundle params;

	FeedDialogRunner(MyActivity activity, MyActivity h, Bundle _params) {
		this.activity = activity;
		host = h;
		params = _params;
	}

	@Override
	public void run() {
		 // Building and showing the dialog touches views, so this runnable must run on the UI
		 // thread.
		 WebDialog feedDialog = (
		            new WebDialog.FeedDialogBuilder(host,
		                Session.getActiveSession(),
		                params))
		            .setOnCompleteListener(new FeedDialogListener(this))
		            .build();
		    feedDialog.show();
	}
}
