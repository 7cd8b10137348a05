/*
 * Hosts the game. onCreate sets up the engine singletons, the GL view with a hidden banner over
 * it, billing, the unlock receiver and the UI-thread ticker, and then starts the game. The
 * lifecycle callbacks switch the game's active flag. While the activity is resumed, the ticker
 * shows the dialogs that the GL thread queued. Game code calls the remaining methods, which hand
 * view work to the UI thread with runOnUiThread. Purchase results go back to the GL thread with
 * queueEvent. The class also drives Facebook login and dialogs and the reminder alarm.
 */
package jp.co.welrenix.tokerukana;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import analytics.Tracker;
import jp.co.welrenix.core.App;
import jp.co.welrenix.core.DialogBase;
import jp.co.welrenix.core.GameConfig;
import jp.co.welrenix.core.ResourceProvider;
import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.launch.GameHost;

/**
 * 起動アクティビティ
 */
public class MyActivity extends Activity {
	/**
	 * Static, so every instance of the activity shares it; onResume and onPause forward to it.
	 */
	static GLSurfaceView glView;
	AdView adView;
	Tracker analytics;
	TimeoutHandler ticker;
	ResumeReceiver resumeReceiver;
	/**
	 * Set when onResume finds the keyguard up and leaves the game inactive.
	 */
	boolean locked;
	boolean sessionOpen;
	/**
	 * Records the last show or hide request at once, before the UI thread changes the view.
	 */
	boolean bannerShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 設定とリソースはシーンより先に用意する
		GameConfig.setInstance(new AppConfig());
		ResourceProvider.setInstance(new ResourceIdLookup());
		// Each of these constructors registers its object as the instance, so they must run before
		// anything calls getInstance.
		new App(this);
		new GameHost();
		SoundManager.create();
		new GameState();

		if (AppConfig.getInstance().fullscreenEnabled) {
			// Added before setContentView, so the first layout is already fullscreen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		glView = new GameSurfaceView(this);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConfig.getInstance().adUnitId);
		// Hidden until showBanner runs; the bottom-centre gravity below lays it over the GL view.
		adView.setVisibility(View.GONE);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(glView);
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		analytics = new Tracker();
		// AdIdRunner runs on its own thread, off the UI thread.
		new Thread(new AdIdRunner(this)).start();

		// 課金サービス (起動時のリストアより先に接続する)
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				BillingManager.getInstance().connection, Context.BIND_AUTO_CREATE);

		resumeReceiver = new ResumeReceiver(this);
		// ACTION_USER_PRESENT arrives once the user gets past the keyguard; the receiver is
		// registered here and unregistered in onDestroy.
		registerReceiver(resumeReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		ticker = new TimeoutHandler(this);

		// Runs last, after every object and service above is in place.
		GameHub.getInstance().startNewGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		adView.resume();

		// ロック中ならロック解除(ResumeReceiver)まで待つ
		if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
			locked = true;
		} else {
			// The flag goes on before resume because sounds start only while the game is active.
			GameHub.getInstance().setActive(true);
			// Starts the ticker with no delay; each pass of showQueuedDialogs re-arms it with 100.
			ticker.scheduleTimeout(0);
			GameHub.getInstance().resume();
		}
	}

	@Override
	protected void onPause() {
		GameHub.getInstance().setActive(false);
		// Drops the pending tick, so the dialog loop stops until the next resume.
		ticker.removeMessages(0);
		GameHub.getInstance().endSession();
		adView.pause();
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Tears down in the reverse order of onCreate: banner, billing binding, receiver, then the
		// game.
		adView.destroy();
		unbindService(BillingManager.getInstance().connection);
		unregisterReceiver(resumeReceiver);
		GameHub.getInstance().release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// タイトル以外ではゲーム側の戻る処理
		if (keyCode == KeyEvent.KEYCODE_BACK && new StartGuard().check()) {
			// Returning true consumes Back, so the activity is not finished.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1001 carries an in-app purchase result; every other code goes to the active
		// Facebook session, for example to complete a login.
		if (requestCode == 1001) {
			// A missing RESPONSE_CODE defaults to 0 and counts as success.
			if (resultCode == RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String token = null;
				// If the purchase JSON does not parse, the token stays null and the result is
				// still passed on.
				try {
					token = new JSONObject(purchaseData).getString("purchaseToken");
				} catch (JSONException e) {
				}
				// queueEvent runs the runner on the GL renderer thread rather than the UI thread.
				glView.queueEvent(new ShareStateSetRunner(this, token, data.getStringExtra("INAPP_DATA_SIGNATURE"), purchaseData));
			} else {
				glView.queueEvent(new ShareStateResetRunner(this));
			}
		} else if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	GLSurfaceView getGLSurfaceView() {
		return glView;
	}

	/**
	 * UIスレッドの定期処理: キューされたダイアログを表示する
	 */
	void showQueuedDialogs() {
		DialogBase dialog;
		// poll drains the concurrent queue that the GL thread fills, showing every dialog queued
		// since the last tick.
		while ((dialog = App.getInstance().dialogs.poll()) != null) {
			dialog.buildDialog().create().show();
		}
		// Re-arms the tick, so the queue keeps being checked until onPause removes the message.
		ticker.scheduleTimeout(100);
	}

	/** バナーを隠す */
	void hideBanner() {
		// The flag changes at once on the calling thread; the view changes later on the UI thread,
		// since views may only be touched there.
		bannerShown = false;
		runOnUiThread(new HideViewTask(this));
	}

	/** バナーを表示する */
	void showBanner() {
		bannerShown = true;
		runOnUiThread(new ShowViewRunnable(this));
	}

	boolean isBannerShown() {
		return bannerShown;
	}

	/** 新しい広告を読み込む */
	void loadAd() {
		runOnUiThread(new LoadAdRunnable(this));
	}

	void sendConversion(int id) {
		analytics.sendConversion(id);
	}

	/** ローディング表示 (スピナーはGL側で描画する) */
	void showLoading() {
	}

	void showToast(final String msg) {
		runOnUiThread(new ToastRunner(msg));
	}

	void showToastOnUi(String msg) {
		showToast(msg);
	}

	void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// isOpened is also true for a refreshed token, so sessionOpen stays true then, but the
		// profile request runs only on OPENED.
		sessionOpen = state.isOpened();
		if (state == SessionState.OPENED) {
			runOnUiThread(new MeRequestRunner(this));
		}
	}

	void loginFacebook() {
		runOnUiThread(new LoginRunner(this));
	}

	/** メニューから (GLスレッド): ログアウトしてタイトルを作り直す */
	void logoutFacebook() {
		// Clearing the token information stops the next login from reusing the cached token.
		Session.getActiveSession().closeAndClearTokenInformation();
		sessionOpen = false;
		GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 0);
	}

	void fetchFriends() {
		// The request is built here and executed on the UI thread; FriendListCallback receives the
		// friend list.
		runOnUiThread(new FbRequestRunner(this, Request.newMyFriendsRequest(Session.getActiveSession(), new FriendListCallback(this))));
	}

	/**
	 * プロフィール画像を外部キャッシュにダウンロードする
	 */
	static void downloadPictures(List ids, Map urls) {
		// Downloads run on their own thread, so neither the GL thread nor the UI thread blocks on
		// them.
		new ImageDownloadThread(ids, urls).start();
	}

	void postFeed(String title, String caption, String description) {
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", caption);
		params.putString("description", description);
		runOnUiThread(new FeedDialogRunner(this, this, params));
	}

	void sendInvite(String fid, boolean toFriend) {
		Bundle params = new Bundle();
		params.putString("message", getString(R.string.app_name));
		if (toFriend) {
			// Without "to", the requests dialog has no preset recipient.
			params.putString("to", fid);
		}
		runOnUiThread(new RequestsDialogRunner(this, this, params));
	}

	/**
	 * 期限までの秒数後に通知する
	 */
	void scheduleNotification(int ttl) {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + ttl * 1000L, notificationIntent());
	}

	/**
	 * Cancels the alarm that matches notificationIntent and removes any notification with id 0.
	 */
	void cancelNotifications() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(notificationIntent());
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
	}

	PendingIntent notificationIntent() {
		// The same component, request code 0 and flags are used on every call, so the alarm set in
		// scheduleNotification matches the one cancelled in cancelNotifications; extras take no
		// part in that match.
		Intent intent = new Intent(this, PuzzleNotification.class);
		intent.putExtra("notification_title", getString(R.string.notification_title));
		intent.putExtra("notification_full", getString(R.string.notification_full));
		// FLAG_UPDATE_CURRENT writes the current strings into an existing PendingIntent, and
		// setting an alarm with a matching intent replaces any earlier one.
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
