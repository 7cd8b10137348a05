/*
 * Builds a default AdRequest and loads it into the activity's adView when run.
 */
package jp.co.welrenix.tokerukana;

import com.google.android.gms.ads.AdRequest;

class LoadAdRunnable implements Runnable {
	final MyActivity activity;
	LoadAdRunnable(MyActivity ma) {
		activity = ma;
	}
	@Override
	public void run() {
		AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        activity.adView.loadAd(adRequest);
	}
	
}
