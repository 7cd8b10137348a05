/*
 * Checks the menu reached from the title (button 12) or from play (the board's controlRight or the
 * back key), tapping real widgets and reading the host's report. Each test starts with
 * Journey.firstStartToTitle. It then uses title() to wait until a title button is enabled before
 * tapping it, toPlay() to reach the board, and menu() to tap a menu widget named by its field.
 * Settings are checked across a quit and restart of the same Host, and sounds through the report's
 * "sounds:" lines.
 */
package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The menu (scene 3) over the title and over play: pause and return, the two switches, quit, the back key, sounds. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	static GameState game() {
		return GameHub.getInstance();
	}

	/** The panel's button with this id. */
	static Button button(ButtonPanel panel, int id) {
		// Skips null slots; an id with no match throws, so the test fails at the lookup.
		Button[] buttons = ReflectionHelpers.getField(panel, "buttons");
		for (Button b : buttons) {
			if (b != null && b.getId() == id) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Taps a title button (11 start, 12 menu) once its entrance has finished. */
	static void title(Host host, int id) {
		Button b = button(game().titleScene.buttonPanel, id);
		// Waits up to 300 frames for the button to be enabled, so the tap lands once it takes
		// touches.
		Journey.until(host, () -> !b.isDisabled(), 300);
		Journey.tap(host, b);
	}

	static void toPlay(Host host) {
		title(host, 11);
		// Allows up to 600 frames for play to appear after the start tap.
		Journey.until(host, () -> Journey.at(2, 1), 600);
	}

	/** Taps a menu widget: "backButton" (back), "upButton" (effects), "downButton" (reminder), or the list's button 91 (return). */
	static void menu(Host host, String name) {
		// The string "91" picks the return button from the menu's item list; any other name is
		// read as a field of the menu scene.
		Object w = name.equals("91") ? button(ReflectionHelpers.getField(game().menuScene, "itemList"), 91) : ReflectionHelpers.getField(game().menuScene, name);
		if (w instanceof Button) {
			Journey.tap(host, (Button) w);
		} else {
			// A widget that is not a Button is tapped 84 pixels right of its left field and 28
			// below its top field, with both float fields cast to int.
			host.tap((int) (float) ReflectionHelpers.getField(w, "left") + 84, (int) (float) ReflectionHelpers.getField(w, "top") + 28);
		}
	}

	static boolean atTitle() {
		// Scene 1 state 0 alone is not enough here; the flow state must also be 0.
		return Journey.at(1, 0) && game().gameFlow.getState() == 0;
	}

	@Test
	public void menuButtonOrBackKeyPausesPlayAndReturnGoesOnWhereItWas() throws Exception {
		Host host = Journey.firstStartToTitle();
		toPlay(host);
		// The two moves entered before pausing must still be in the input text after the menu has
		// been left twice.
		host.moves("22");
		Journey.tap(host, ReflectionHelpers.getField(game().saveState.mainField, "controlRight"));
		// The menu opens over play, and the game scene's state is 2 while it is shown.
		assertTrue(host.report(), Journey.at(3, 0) && game().saveState.getState() == 2);
		menu(host, "91");
		assertTrue(host.report(), Journey.at(2, 1));
		// The back key from play opens the same menu.
		host.back();
		assertTrue(host.report(), Journey.at(3, 0));
		menu(host, "91");
		assertTrue(host.report(), Journey.at(2, 1));
		assertEquals("22", game().saveState.mainField.getInputText());
	}

	@Test
	public void switchesAreKeptAfterARestartAndEffectsOffPlaysNoSound() throws Exception {
		Host host = Journey.firstStartToTitle();
		title(host, 12);
		// One tap on each switch turns effects off and the reminder on, as the report line
		// confirms.
		menu(host, "upButton");
		menu(host, "downButton");
		String log = host.report();
		assertTrue(log, log.contains("effects off reminder on"));
		// quit() and start() reuse this host, so the switches shown after the restart come from
		// the saved settings.
		host.quit();
		host.start();
		Journey.until(host, MenuTest::atTitle, 300);
		log = host.report();
		// The reminder switch lets the day's puzzle set the reminder alarm.
		assertTrue(log, log.contains("effects off reminder on") && log.contains("reminder alarm in"));
		toPlay(host);
		// Discards earlier output, so the check below sees only what the two moves logged.
		host.report();
		host.moves("22");
		log = host.report();
		assertFalse(log, log.contains("sounds:"));
	}

	@Test
	public void menuBackFromPlayRestartsTheBoardAndFromTheTitleReturnsToIt() throws Exception {
		Host host = Journey.firstStartToTitle();
		title(host, 12);
		menu(host, "backButton");
		assertTrue(host.report(), atTitle());
		toPlay(host);
		host.moves("22");
		host.report();
		// Back from play opens the menu. Its back button then leaves the board, the title fetches
		// the puzzle again (action=2), and the next play starts with empty input.
		host.back();
		menu(host, "backButton");
		Journey.until(host, MenuTest::atTitle, 300);
		assertTrue(host.report().contains("action=2 gid=1 pzid="));
		toPlay(host);
		assertEquals("", game().saveState.mainField.getInputText());
	}

	@Test
	public void backKeyLeavesTheAppOnlyOnTheTitle() throws Exception {
		Host host = Journey.firstStartToTitle();
		title(host, 12);
		// The first back only closes the menu; the app finishes on the second back, at the title.
		host.back();
		String log = host.report();
		assertTrue(log, atTitle() && !log.contains("the app finishes"));
		host.back();
		assertTrue(host.report().contains("the app finishes"));
	}

	@Test
	public void effectsPlayFromResRaw() throws Exception {
		Host host = Journey.firstStartToTitle();
		toPlay(host);
		host.report();
		// One move plays snd000, and returning from the menu plays snd004.
		host.moves("2");
		String log = host.report();
		assertTrue(log, log.contains("sounds: snd000"));
		host.back();
		menu(host, "91");
		log = host.report();
		assertTrue(log, log.contains("sounds: snd004"));
	}
}
