/*
 * Completion listener for the feed dialog opened by FeedDialogRunner; both the result values and
 * any error are ignored.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class FeedDialogListener implements WebDialog.OnCompleteListener {

	final FeedDialogRunner parent;

	FeedDialogListener(FeedDialogRunner p) {
		parent = p;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		//do nothing
	}
}
