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
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.vending.billing.StoreStandIn;
import com.facebook.FacebookStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.host.GameServer;
import jp.co.welrenix.host.StandInGL;
import jp.co.welrenix.tokerukana.board.Board;
import jp.co.welrenix.tokerukana.board.PlayScene;
import jp.co.welrenix.tokerukana.core.Screen;
import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.Switch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
	String trackerSeen;
	String controlsSeen = "";
	Set<String> textsSeen = new HashSet<String>();
	ShadowActivity.IntentSenderRequest buyAnswered;

	public Host() throws Exception {
		serverUp();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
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
		serverUp(GameServer.PUZZLES);
	}

	/** Starts a new game server stand-in that hands out the puzzles of this file. */
	public void serverUp(String puzzles) throws Exception {
		server = new GameServer(0, puzzles);
		server.start();
		System.setProperty("tokerukana.server", server.getUrl());
		System.setProperty("tokerukana.pictures", server.getPicturesUrl());
		// The store sells what the server's puzzles name.
		for (String line : Files.readAllLines(Paths.get(puzzles))) {
			String[] f = line.trim().split("\\s+");
			if (!line.startsWith("#") && f.length > 4) {
				store.addProduct(f[3], "Solution", "$0.99", "USD", "The answer of puzzle " + f[0]);
				store.addProduct(f[4], "Tomorrow's puzzle", "$0.99", "USD", "The puzzle after " + f[0]);
			}
		}
	}

	public void serverDown() {
		server.stop();
	}

	/** Another device posts a form to the game server, e.g. "action=52&gid=51&fb=201"; returns the reply. */
	public String post(String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Runs n frames at 30 a second. A frame first waits (2 s at most) for what the app has in flight: the game
	 * server's reply, the store's answers to the billing calls, the profile picture downloads (the game server
	 * stand-in serves them).
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			for (int t = 0; t < 400 && (GameHub.getInstance().gameFlow.pendingRequest != null || workerRunning()); t++) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			ScreenShadows.checked.clear();
			ScreenShadows.drawn.clear();
			onGl(() -> renderer.onDrawFrame(gl.gl));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 30));
		}
	}

	/** Lets the clock run on by s seconds with no frames (the game in the background); the alarms due by then go off. */
	public void clock(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
				alarms.fireAlarm(a);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The network goes down, or comes up again. */
	public void network(boolean up) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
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

	/** The player pays at the store's buy screen. */
	public void storePays() {
		buyScreen();
		store.pay();
	}

	/** The store's buy screen closes and answers the request it was opened with: paid after storePays(), otherwise unpaid. */
	public void storeAnswers() {
		buyAnswered = buyScreen();
		activity.onActivityResult(buyAnswered.requestCode, store.purchaseResultCode(), store.purchaseResult());
		frames(2);
	}

	/** The buy screen the app opened (startIntentSenderForResult, from its purchase thread) and the store has not answered. */
	ShadowActivity.IntentSenderRequest buyScreen() {
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		if (buy == null || buy == buyAnswered) {
			throw new IllegalStateException("the store's buy screen is not open");
		}
		return buy;
	}

	/** The app's billing threads (each a call to the store) and picture downloads still running. */
	static boolean workerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DetailsQueryThread || t instanceof PurchaseThread || t instanceof PurchaseQueryThread || t instanceof ConsumeThread
					|| t instanceof ImageDownloadThread) {
				return true;
			}
		}
		return false;
	}

	/** The screen is locked: the app is paused, and resumed under the lock screen. */
	public void lock() {
		shadowOf((android.app.KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		controller.pause().resume();
	}

	public void unlock() {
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
				.append(" | flow ").append(game.gameFlow.getState())
				.append(" | effects ").append(SoundManager.getInstance().isEffectsPaused() ? "off" : "on")
				.append(" reminder ").append(game.saveState.notificationsEnabled ? "on" : "off")
				.append(" banner ").append(activity.bannerShown ? "shown" : "hidden").append(" (ads loaded ").append(activity.adView.getLoadCount()).append(")")
				.append(game.isActive() ? "" : " | inactive");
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
		if (shadowOf(alarms).peekNextScheduledAlarm() != null) {
			s.append("\n  reminder alarm in ").append((shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / 1000).append(" s");
		}
		if (activity.isFinishing()) {
			s.append("\n  the app finishes");
		}
		// The effects SoundManager's pool played from res/raw since the last report.
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
		if (pool != null) {
			int[] raw = { R.raw.snd000, R.raw.snd001, R.raw.snd002, R.raw.snd003, R.raw.snd004 };
			StringBuilder played = new StringBuilder();
			for (int i = 0; i < raw.length; i++) {
				int n = shadowOf(pool).getResourcePlaybacks(raw[i]).size();
				if (n > 0) {
					played.append(" snd00").append(i).append(n > 1 ? " x" + n : "");
				}
			}
			if (played.length() > 0) {
				s.append("\n  sounds:").append(played);
			}
			shadowOf(pool).clearPlayed();
		}
		for (FacebookStandIn.ShownDialog d : FacebookStandIn.dialogs) {
			if (d.pending) {
				s.append("\n  facebook ").append(d.kind).append(" dialog: ").append(d.params);
			}
		}
		String ids = "advertising id " + activity.analytics.advertisingId + ", android id " + activity.analytics.androidId + ", conversions " + activity.analytics.conversions;
		if (!ids.equals(trackerSeen)) {
			s.append("\n  tracker: ").append(trackerSeen = ids);
		}
		for (String line : server.takeLog()) {
			s.append("\n  server: ").append(line);
		}
		if (game.currentScene() != null) {
			screen(s, game.currentScene());
		}
		return s.toString();
	}

	/**
	 * What the scene on top shows, read from its fields and theirs: the board while one is shown (a line for each
	 * first index of Board.typeAt, i.e. each column of the screen from the left, read downwards) and the move
	 * count; the texts drawn in the system font in the last frame (ScreenShadows), each once while it stays drawn;
	 * and, when they change, the buttons and switches that take a touch (enabled, and checked for a press, i.e.
	 * drawn, in the last frame: ScreenShadows) by field name (and, where a panel or list holds several, the
	 * button's id or the place in the list from 1), with the centre to tap.
	 */
	void screen(StringBuilder s, BillingBase scene) {
		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		StringBuilder controls = new StringBuilder();
		Deque<Object[]> todo = new ArrayDeque<Object[]>(); // object, its holder, the name it goes by
		todo.push(new Object[] { scene, scene, null });
		while (!todo.isEmpty()) {
			Object o = todo.peek()[0], holder = todo.peek()[1];
			String name = (String) todo.pop()[2];
			List<Object[]> parts = new ArrayList<Object[]>();
			if (o == null || !visited.add(o)) {
				continue;
			} else if (o instanceof Object[] || o instanceof Iterable) {
				for (Object e : o instanceof Iterable ? (Iterable<?>) o : Arrays.asList((Object[]) o)) {
					parts.add(new Object[] { e, holder, name + " " + (e instanceof Button ? ((Button) e).getId() : parts.size() + 1) });
				}
			} else if (o instanceof Board) {
				s.append("\n  board");
				for (int col = 0; col < 8; col++) {
					s.append("\n    ");
					for (int row = 0; row < 8; row++) {
						s.append(".P#o".charAt(((Board) o).typeAt(col, row).ordinal()));
					}
				}
				if (holder instanceof PlayScene) {
					s.append("\n  moves ").append((long) ReflectionHelpers.getField(holder, "score"));
				}
			} else if (o.getClass().getName().startsWith("jp.co.welrenix.tokerukana") && !(o instanceof GameState) && (o == scene || !(o instanceof BillingBase))) {
				if ((o instanceof Button || o instanceof Switch) && !(boolean) ReflectionHelpers.getField(o, "disabled") && ScreenShadows.checked.contains(o)) {
					float left = ReflectionHelpers.getField(o, o instanceof Button ? "x" : "left"), top = ReflectionHelpers.getField(o, o instanceof Button ? "y" : "top");
					float width = ReflectionHelpers.getField(o, "width"), height = ReflectionHelpers.getField(o, "height");
					controls.append(' ').append(name).append(" (").append(Math.round(left + width / 2)).append(' ').append(Math.round(top + height / 2)).append(')');
				}
				for (Class<?> c = o.getClass(); c.getName().startsWith("jp.co.welrenix.tokerukana"); c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
							parts.add(new Object[] { ReflectionHelpers.getField(o, f.getName()), o, o == scene || o instanceof Screen ? f.getName() : name });
						}
					}
				}
			}
			Collections.reverse(parts);
			parts.forEach(todo::push);
		}
		Set<String> texts = new LinkedHashSet<String>(); // each drawn text texture's id and text
		for (Texture t : new ArrayList<Texture>(ScreenShadows.drawn)) {
			Object source = ReflectionHelpers.getField(t, "source");
			if (source != null && source.getClass().getSimpleName().equals("TextSource")) {
				texts.add(System.identityHashCode(t) + " " + ReflectionHelpers.getField(source, "text"));
			}
		}
		for (String text : texts) {
			if (!textsSeen.contains(text)) {
				s.append("\n  text: ").append(text.substring(text.indexOf(' ') + 1));
			}
		}
		textsSeen = texts;
		if (!controls.toString().equals(controlsSeen)) {
			s.append("\n  touch:").append((controlsSeen = controls.toString()).isEmpty() ? " nothing" : controlsSeen);
		}
	}
}
