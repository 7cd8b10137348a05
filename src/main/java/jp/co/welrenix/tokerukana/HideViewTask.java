/*
 * Hides the activity's adView by setting it GONE, so the view also stops taking layout space.
 */
package jp.co.welrenix.tokerukana;

import android.view.View;

class HideViewTask implements Runnable {
	final MyActivity activity;

	HideViewTask(MyActivity myActivity) {
		activity = myActivity;
	}

	@Override
	public void run() {
		activity.adView.setVisibility(View.GONE);
	}
}
