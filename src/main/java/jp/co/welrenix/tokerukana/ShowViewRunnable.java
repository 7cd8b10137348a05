/*
 * Makes the activity's adView visible when run.
 */
package jp.co.welrenix.tokerukana;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final MyActivity activity;
	ShowViewRunnable(MyActivity ma) {
		activity = ma;
	}
	@Override
	public void run() {
		activity.adView.setVisibility(View.VISIBLE);
	}
	
}
