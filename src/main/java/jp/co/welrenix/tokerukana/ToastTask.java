/*
 * Passes its first parameter through the background step and shows it as a short Toast in
 * onPostExecute, which Android runs on the UI thread.
 */
package jp.co.welrenix.tokerukana;

import android.os.AsyncTask;
import android.widget.Toast;

import jp.co.welrenix.core.App;

class ToastTask extends AsyncTask<String, Void, String> {
	String text;

	@Override
	protected String doInBackground(String... params) {
		// execute needs at least one string, or params[0] throws.
		text = params[0];
		return text;
	}

	@Override
	protected void onPostExecute(String message) {
		Toast.makeText(App.getInstance().getContext(), message,  Toast.LENGTH_SHORT).show();
	}
}
