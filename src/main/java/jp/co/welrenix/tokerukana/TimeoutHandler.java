/*
 * Handler that shows the activity's queued dialogs after a delay; scheduleTimeout removes any
 * pending message first, so only the latest delay counts.
 */
package jp.co.welrenix.tokerukana;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class TimeoutHandler extends Handler {
	final MyActivity activity;

	TimeoutHandler(MyActivity activity) {
		this.activity = activity;
	}

	void scheduleTimeout(int delay) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}

	@Override
	public void handleMessage(Message msg) {
		activity.showQueuedDialogs();
	}
}
