/*
 * Drives the real activity under Robolectric through the Host and Journey helpers, stepping frames
 * and tapping on-screen buttons. It inspects private game state through ReflectionHelpers and
 * system services through Robolectric shadows. Each test starts from a first launch that reaches
 * the title, and quit followed by start relaunches the app.
 */
package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.host.GameServer;
import jp.co.welrenix.tokerukana.quote.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** The reminder, the banner, the advertising id and the resume after unlocking, played through the app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	static Button button(Object panel, int id) {
		// Scans the panel's private buttons array and skips empty slots; an unknown id fails the
		// test with that id in the message.
		for (Button b : (Button[]) ReflectionHelpers.getField(panel, "buttons")) {
			if (b != null && b.getId() == id) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Taps a title button once the title shows it: 11 start, 12 menu, 13 Facebook. */
	static void tapTitle(Host host, int id) {
		// Waits until the title is up with the flow in state 0, then until the button is enabled,
		// so the tap lands on a live button.
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 300);
		Button b = button(ReflectionHelpers.getField(GameHub.getInstance().titleScene, "buttonPanel"), id);
		Journey.until(host, () -> !b.isDisabled(), 200);
		Journey.tap(host, b);
	}

	static ShadowAlarmManager alarms(Host host) {
		return shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
	}

	static List<Notification> notifications(Host host) {
		return shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void reminderIsSetWithTheSwitchOnGoesOffAndIsCancelledWhenPlayStarts() throws Exception {
		Host host = Journey.firstStartToTitle();
		// Before the switch is turned on, no alarm is scheduled.
		assertNull(alarms(host).peekNextScheduledAlarm());
		tapTitle(host, 12);
		Journey.until(host, () -> Journey.at(3, 0), 60);
		Object reminder = ReflectionHelpers.getField(GameHub.getInstance().menuScene, "downButton");
		float left = ReflectionHelpers.getField(reminder, "left"), top = ReflectionHelpers.getField(reminder, "top");
		host.tap((int) left + 84, (int) top + 28); // the middle of the 168×56 switch
		assertTrue(GameHub.getInstance().saveState.notificationsEnabled);
		host.back();
		host.quit();
		host.start();
		Journey.until(host, () -> Journey.at(1, 0), 300);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(host).peekNextScheduledAlarm();
		// The deadline is in seconds and the trigger in milliseconds; the 2-second tolerance
		// allows for rounding and for the time taken to get here.
		assertEquals(GameHub.getInstance().saveState.deadline, alarm.getTriggerAtMs() / 1000, 2);
		// Advances the clock to one second past the trigger: a trigger 10,500 ms ahead gives
		// 10,500 / 1000 + 1 = 11 seconds, since integer division truncates.
		host.clock((int) (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / 1000 + 1);
		host.frames(60); // the day's puzzle is over: the title shows the next one
		Notification n = notifications(host).get(0);
		// The strings are the ones notificationIntent puts in its extras.
		assertEquals(host.activity.getString(R.string.notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(host.activity.getString(R.string.notification_full), n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals("welrenix-tokerukana://", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		tapTitle(host, 11);
		// Starting play clears both the shown notification and the pending alarm.
		assertTrue(notifications(host).isEmpty());
		assertNull(alarms(host).peekNextScheduledAlarm());
	}

	/** The stand-in's puzzles with title_ads and in_game_ads set to ads. */
	static String puzzles(String ads) throws Exception {
		File f = File.createTempFile("puzzles", ".txt");
		f.deleteOnExit();
		// Replaces the last two integers of every puzzle line and keeps comments and blank lines:
		// with ads "1 1", a line ending "a 7 0 0" becomes "a 7 1 1".
		Files.write(f.toPath(), Files.readAllLines(Paths.get(GameServer.PUZZLES)).stream()
				.map(l -> l.startsWith("#") || l.isBlank() ? l : l.replaceAll("\\s+\\d+\\s+\\d+\\s*$", " " + ads)).collect(Collectors.toList()));
		return f.getPath();
	}

	static Host withPuzzles(String ads) throws Exception {
		Host host = new Host();
		// Stopping the server first lets serverUp load the rewritten puzzle file.
		host.serverDown();
		host.serverUp(puzzles(ads));
		return host;
	}

	@Test
	public void bannerIsLoadedAndShownOnTheTitleAndResultOnlyWhenTheServerSendsAds() throws Exception {
		Host host = Journey.firstStartToTitle(withPuzzles("0 0"));
		tapTitle(host, 11);
		// Checks each of 100 frames, so a banner shown even briefly fails the test.
		for (int i = 0; i < 100; i++, host.frames(1)) {
			assertEquals(View.GONE, host.activity.adView.getVisibility());
		}
		assertEquals(0, host.activity.adView.getLoadCount());

		host.quit();
		host.serverDown();
		host.serverUp(puzzles("1 1"));
		host.start();
		View banner = host.activity.adView;
		Journey.until(host, () -> Journey.at(1, 0) && banner.getVisibility() == View.VISIBLE, 500);
		int loads = host.activity.adView.getLoadCount();
		assertTrue(loads > 0);
		// The network is off from here, so the game screen must hide the banner without loading a
		// new ad.
		host.network(false);
		tapTitle(host, 11);
		Journey.until(host, () -> Journey.at(2, 1), 200);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(loads, host.activity.adView.getLoadCount());
		host.network(true);
		// The selected puzzle's line starts with its id, and its third field is replayed as the
		// moves.
		String pid = "" + GameHub.getInstance().saveState.selectedIcon;
		for (String l : Files.readAllLines(Paths.get(GameServer.PUZZLES))) {
			if (l.startsWith(pid + " ")) {
				host.moves(l.trim().split("\\s+")[2]);
			}
		}
		Journey.until(host, () -> Journey.at(2, 3), 100);
		host.frames(200);
		// The tap moves on to the result screen, where a fresh ad is loaded and the banner
		// returns.
		host.tap(320, 480);
		Journey.until(host, () -> Journey.at(2, 4) && banner.getVisibility() == View.VISIBLE, 200);
		assertTrue(host.activity.adView.getLoadCount() > loads);
	}

	@Test
	public void trackerGetsTheAndroidIdWithoutPlayServicesTheAdvertisingIdWithThemAndTheTutorialConversion() throws Exception {
		Host host = Journey.firstStartToTitle();
		// Without an advertising id the tracker takes the Android id, and reaching the title
		// records conversion 2.
		assertEquals("9774d56d682e549c", host.activity.analytics.androidId);
		assertEquals(Arrays.asList(2), host.activity.analytics.conversions);
		AdvertisingIdClient.id = "38400000-8cf0-11bd-b23e-10b96e40000d";
		try {
			host.quit();
			host.start();
			Journey.until(host, () -> host.activity.analytics.advertisingId != null, 30);
			assertEquals(AdvertisingIdClient.id, host.activity.analytics.advertisingId);
			// Once an advertising id is available, the Android id is left null.
			assertNull(host.activity.analytics.androidId);
		} finally {
			// The id is static, so it is reset even when an assertion fails, keeping it out of
			// other tests.
			AdvertisingIdClient.id = null;
		}
	}

	@Test
	public void underTheLockScreenTheGameWaitsForTheUnlockThenRunsAndShowsErrorDialogsAgain() throws Exception {
		Host host = Journey.firstStartToTitle();
		File settings = new File(host.activity.getFilesDir(), "settings.dat");
		// The file appears with the lock, since the pause writes it.
		assertFalse(settings.exists());
		host.lock();
		assertTrue(settings.exists());
		assertFalse(GameHub.getInstance().isActive());
		// Pausing releases the sound pool.
		assertNull(ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		host.frames(10);
		// Frames under the lock leave the game inactive, because onResume waits for the unlock.
		assertFalse(GameHub.getInstance().isActive());
		host.unlock();
		assertTrue(GameHub.getInstance().isActive());
		assertNotNull(ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		host.network(false);
		tapTitle(host, 13);
		// With the network off, the Facebook button leads to a message dialog, and its primary
		// button leads to a native alert ending in an error code, which shows that queued dialogs
		// reach the UI again after the unlock.
		Journey.until(host, () -> Journey.at(5, 70), 60);
		Journey.tap(host, GameHub.getInstance().messageDialog.primaryButton);
		host.frames(5);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().endsWith("(ERN032)"));
	}
}
