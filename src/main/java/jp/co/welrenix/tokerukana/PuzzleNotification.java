/*
 * Broadcast receiver that posts a notification built from the intent's notification_title and
 * notification_full extras, with the default notification sound. Tapping it opens a VIEW intent on
 * the app's own URI scheme. The fixed id 0 makes each notification replace the previous one.
 */
package jp.co.welrenix.tokerukana;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class PuzzleNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(intent.getExtras().getString("notification_title")).setContentText(intent.getExtras().getString("notification_full")).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setTicker(intent.getExtras().getString("notification_full"));
		
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);

		Intent launchIntent = new Intent(Intent.ACTION_VIEW);
		launchIntent.setData(Uri.parse("welrenix-tokerukana://"));
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for the same request before
		// creating this one.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
	}
}
