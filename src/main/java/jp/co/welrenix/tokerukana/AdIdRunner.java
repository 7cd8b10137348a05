/*
 * Looks up the Google Play advertising ID and hands it, with the limit-ad-tracking flag, to the
 * activity's analytics. If Play services are missing or the lookup throws, the Android ID is
 * passed instead.
 */
package jp.co.welrenix.tokerukana;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdIdRunner implements Runnable {

	final MyActivity activity;

	AdIdRunner(MyActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		try {
	        // getAdvertisingIdInfo blocks and must not be called on the main thread.
	        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
	        activity.analytics.setAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
	    } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
	    	// fall back to the Android ID
	    	activity.analytics.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	   } catch (Exception e) {
	    	activity.analytics.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	   }
	}
}
