/*
 * Completion listener for the app-requests dialog opened by RequestsDialogRunner; it tells
 * cancellation from other errors and reads the request ID from the result values.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class RequestsDialogListener implements WebDialog.OnCompleteListener {

	final RequestsDialogRunner parent;

	RequestsDialogListener(RequestsDialogRunner p) {
		parent = p;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error != null) {
			if (error instanceof FacebookOperationCanceledException) {
			} else {
			}
		} else {
			final String requestId = values.getString("request");
			if (requestId != null) {

			} else {
			}
		}
	}
}
