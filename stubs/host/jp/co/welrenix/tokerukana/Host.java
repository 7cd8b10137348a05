// Stands in for the device under Robolectric: its GL thread (the real GameRenderer on the GLSurfaceView's own GL thread, with the GL10 stand-in), its touch screen and keys, with the game server and store stand-ins.
package jp.co.welrenix.tokerukana;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.vending.billing.StoreStandIn;
import com.facebook.FacebookStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.host.GameServer;
import jp.co.welrenix.host.StandInGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Host {
	static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";
	public GameServer server;
	public final StoreStandIn store = new StoreStandIn(RuntimeEnvironment.getApplication());
	public final StandInGL gl = new StandInGL();
	public ActivityController<MyActivity> controller;
	public MyActivity activity;
	GameRenderer renderer;
	long downTime;
	int toastsSeen;
	int dialogsSeen;

	public Host() throws Exception {
		serverUp();
		// The store sells what the server's puzzles name.
		for (String line : Files.readAllLines(Paths.get(GameServer.PUZZLES))) {
			String[] f = line.trim().split("\\s+");
			if (!line.startsWith("#") && f.length > 4) {
				store.addProduct(f[3], "Solution", "$0.99", "USD", "The answer of puzzle " + f[0]);
				store.addProduct(f[4], "Tomorrow's puzzle", "$0.99", "USD", "The puzzle after " + f[0]);
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
	}

	/** Starts the app, as the launcher does, and creates its GL surface. */
	public Host start() {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		renderer = ((GameSurfaceView) MyActivity.glView).renderer;
		onGl(() -> {
			renderer.onSurfaceCreated(gl.gl, null);
			renderer.onSurfaceChanged(gl.gl, MyActivity.glView.getWidth(), MyActivity.glView.getHeight());
		});
		return this;
	}

	/** Leaves the app the way the system does when the player quits it. */
	public void quit() {
		controller.pause().stop().destroy();
	}

	public void serverUp() throws Exception {
		server = new GameServer(0);
		server.start();
		System.setProperty("tokerukana.server", server.getUrl());
	}

	public void serverDown() {
		server.stop();
	}

	/** Runs n frames at 30 a second; a frame waits for the game server's reply to the request in flight. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			for (int t = 0; t < 400 && GameHub.getInstance().puzzleModel.pendingRequest != null; t++) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			onGl(() -> renderer.onDrawFrame(gl.gl));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 30));
		}
	}

	/** Lets the clock run on by s seconds with no frames (the game in the background). */
	public void clock(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y, 80);
		frames(2);
	}

	public void swipe(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1, 0);
		frames(1);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, i * 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, 50);
		frames(2);
	}

	/** Plays a move string as swipes: '1' left, '2' right, '3' up, '4' down (the game's own move letters). */
	public void moves(String moves) {
		for (char c : moves.toCharArray()) {
			int d = c == '1' || c == '3' ? -120 : 120;
			if (c == '1' || c == '2') {
				swipe(320 - d, 480, 320 + d, 480);
			} else {
				swipe(320, 480 - d, 320, 480 + d);
			}
			frames(10);
		}
	}

	void touch(int action, int x, int y, long after) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent e = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
		MyActivity.glView.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The app's stored file gets damaged: one bit of it flips. */
	public void damage(String file) throws Exception {
		java.nio.file.Path path = new java.io.File(activity.getFilesDir(), file).toPath();
		byte[] data = Files.readAllBytes(path);
		data[data.length / 2] ^= 1;
		Files.write(path, data);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** The store's buy screen closes: paid after store.pay(), otherwise unpaid. */
	public void storeAnswers() {
		activity.onActivityResult(1001, store.purchaseResultCode(), store.purchaseResult());
		frames(2);
	}

	/** The screen was locked and is unlocked again. */
	public void lockAndUnlock() {
		shadowOf((android.app.KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		controller.pause().resume();
		shadowOf((android.app.KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		frames(2);
	}

	/** Runs r on the GLSurfaceView's own GL thread, after what the app queued there, and waits for it. */
	public void onGl(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] error = new Throwable[1];
		MyActivity.glView.queueEvent(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) {
				throw new IllegalStateException("GL thread does not answer");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
	}

	/** What the game shows now, and what happened since the last report. */
	public String report() {
		GameState game = GameHub.getInstance();
		StringBuilder s = new StringBuilder();
		s.append("scene ").append(game.getSceneId()).append(" state ").append(game.currentScene() == null ? -1 : game.currentScene().getState())
				.append(" | flow ").append(game.puzzleModel.getState())
				.append(" | effects ").append(SoundManager.getInstance().isEffectsPaused() ? "off" : "on")
				.append(" reminder ").append(game.saveState.pendingClear ? "on" : "off")
				.append(" banner ").append(activity.bannerShown ? "shown" : "hidden");
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toastsSeen < toasts.size()) {
			s.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
			toastsSeen = toasts.size();
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			s.append("\n  dialog: ").append(shadowOf((android.app.AlertDialog) dialogs.get(dialogsSeen)).getMessage());
		}
		for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			s.append("\n  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		if (shadowOf(alarms).getNextScheduledAlarm() != null) {
			s.append("\n  reminder alarm in ").append((shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000).append(" s");
		}
		for (FacebookStandIn.ShownDialog d : FacebookStandIn.dialogs) {
			if (d.pending) {
				s.append("\n  facebook ").append(d.kind).append(" dialog: ").append(d.params);
			}
		}
		for (String line : server.takeLog()) {
			s.append("\n  server: ").append(line);
		}
		return s.toString();
	}
}
