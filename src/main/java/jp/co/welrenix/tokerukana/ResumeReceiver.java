/*
 * When a broadcast arrives while the activity is locked, this receiver clears the flag,
 * reactivates the GameHub instance, schedules the ticker with timeout 0 and calls resume.
 */
package jp.co.welrenix.tokerukana;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResumeReceiver extends BroadcastReceiver {
    final MyActivity activity;
    
    ResumeReceiver(MyActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Because locked is cleared first, repeat broadcasts do nothing until something sets the
        // flag again.
        if (activity.locked) {
            activity.locked = false;
            GameHub.getInstance().setActive(true);
            activity.ticker.scheduleTimeout(0);
            GameHub.getInstance().resume();
        }
    }
}
