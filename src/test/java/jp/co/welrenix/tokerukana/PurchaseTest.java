/*
 * Exercises in-app purchases end to end through the menu's buy dialogs, the host's store and the
 * server log. buy() taps a choice and the dialog's primary button, then has the store pay or not
 * and answer. buyTomorrow() runs menu() and buy() for choice 3 and confirms the dialog that
 * follows. owned() lists the store's unconsumed items, and restartOwningTheSolution() puts an
 * owned solution in the store across a restart so the restore at start can be checked.
 */
package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import java.util.List;

import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.ButtonPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Buying the solution and tomorrow's puzzle through the store stand-in, and restoring a purchase at start. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static GameState game() {
		return GameHub.getInstance();
	}

	static Button button(ButtonPanel panel, int id) {
		for (Button b : (Button[]) ReflectionHelpers.getField(panel, "buttons")) {
			if (b != null && b.getId() == id) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Menu choice 3 (tomorrow's puzzle) or 6 (today's). */
	static Button choice(int id) {
		return button(ReflectionHelpers.getField(game().menuScene, "itemList"), id);
	}

	static Button solutionButton() {
		// The solution is bought through the menu's bottomPanel field, read here as a Button.
		return ReflectionHelpers.getField(game().menuScene, "bottomPanel");
	}

	static void menu(Host host) {
		// Runs sixty frames before tapping the title's menu button.
		host.frames(60);
		Journey.tap(host, button(game().titleScene.buttonPanel, 12));
		Journey.until(host, () -> Journey.at(3, 0), 60);
	}

	/** Taps a menu choice, then Buy on its buy dialog; the store's buy screen answers paid or unpaid. */
	static void buy(Host host, Button choice, int dialog, boolean pay) {
		Journey.tap(host, choice);
		// The dialog state depends on the choice: these tests wait for 2 on the solution and 1 on
		// tomorrow's puzzle.
		Journey.until(host, () -> Journey.at(5, dialog), 100);
		Journey.tap(host, game().messageDialog.primaryButton);
		if (pay) {
			// storePays comes before storeAnswers, so the answer reports a payment; without it the
			// buy ends unpaid.
			host.storePays();
		}
		host.storeAnswers();
	}

	static void buyTomorrow(Host host) {
		menu(host);
		buy(host, choice(3), 1, true);
		Journey.until(host, () -> Journey.at(5, 10), 100);
		Journey.tap(host, game().messageDialog.okButton);
		Journey.until(host, () -> Journey.at(1, 0) && game().gameFlow.getState() == 0, 200);
	}

	static List<String> owned(Host host) {
		// Uses billing API version 3 with the inapp type and no continuation token. The returned
		// list holds the SKUs still owned, and it is empty once the game has consumed them.
		return host.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	/** The player quits; the store holds the puzzle's solution unconsumed when the game starts again. */
	static void restartOwningTheSolution(Host host) {
		// The SKU is built from the current puzzle; for example, pid 5 gives solution_5.
		String sku = "solution_" + game().saveState.selectedIcon;
		host.quit();
		host.store.putOwnedPurchase(sku);
		host.start();
		// Waits up to 400 frames for the title, an empty owned list (the restore has consumed the
		// item) and at least one toast.
		Journey.until(host, () -> Journey.at(1, 0) && owned(host).isEmpty() && ShadowToast.shownToastCount() > 0, 400);
	}

	@Test
	public void buyTheSolutionShowsTheAnswer() throws Exception {
		Host host = Journey.firstStartToTitle();
		int pid = game().saveState.selectedIcon;
		menu(host);
		buy(host, solutionButton(), 2, true);
		// The price is the store's price for this puzzle's SKU, and the buy screen is requested
		// with code 1001.
		assertEquals("$0.99", BillingManager.getInstance().getPrice("solution_" + pid));
		assertEquals(1001, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
		Journey.until(host, () -> Journey.at(5, 9), 100);
		Journey.tap(host, game().messageDialog.okButton);
		// After OK, the play scene reaches state 5 and the store no longer lists the item.
		Journey.until(host, () -> Journey.at(2, 5) && owned(host).isEmpty(), 100);
		String log = host.report();
		// action=10 sends the purchase for the puzzle and the server answers auth 1. action=5
		// fetches the answer, which appears both in the log and in answerText.
		assertTrue(log, log.contains("action=10 gid=1 pzid=" + pid) && log.contains("\"productId\":\"solution_" + pid + "\""));
		assertTrue(log, log.contains("-> {\"success\":1,\"auth\":1}") && log.contains("action=5 "));
		assertFalse(game().saveState.answerText.isEmpty());
		assertTrue(log, log.contains("\"answer\":\"" + game().saveState.answerText + "\""));
	}

	@Test
	public void buyTomorrowsPuzzleThenSwitchBackToToday() throws Exception {
		Host host = Journey.firstStartToTitle();
		int today = game().saveState.selectedIcon;
		buyTomorrow(host);
		String log = host.report();
		// Tomorrow's purchase goes out with action=22 and is followed by action=6. dayOffset
		// becomes 1, the puzzle changes, and choice 6 then brings back today's puzzle with
		// dayOffset 0.
		assertTrue(log, log.contains("action=22 ") && log.contains("\"productId\":\"tomorrow_" + today + "\"") && log.contains("action=6 "));
		assertEquals(1, game().saveState.dayOffset);
		assertNotEquals(today, game().saveState.selectedIcon);
		menu(host);
		Journey.tap(host, choice(6));
		Journey.until(host, () -> Journey.at(1, 0) && game().gameFlow.getState() == 0 && game().saveState.selectedIcon == today, 200);
		assertEquals(0, game().saveState.dayOffset);
	}

	@Test
	public void unpaidBuyUnlocksNothing() throws Exception {
		Host host = Journey.firstStartToTitle();
		menu(host);
		// Without storePays, dialog state 2 shows again. Its secondary button returns to the menu,
		// and no request is sent and nothing is saved.
		buy(host, solutionButton(), 2, false);
		Journey.until(host, () -> Journey.at(5, 2), 100);
		Journey.tap(host, game().messageDialog.secondaryButton);
		Journey.until(host, () -> Journey.at(3, 0), 60);
		String log = host.report();
		assertFalse(log, log.contains("action=12") || log.contains("action=5 "));
		assertTrue(TextUtils.isEmpty(game().saveState.answerText));
		assertEquals(0, game().saveState.clickCtr);
	}

	@Test
	public void purchaseLeftUnconsumedIsRestoredAtStart() throws Exception {
		Host host = Journey.firstStartToTitle();
		int pid = game().saveState.selectedIcon;
		restartOwningTheSolution(host);
		String log = host.report();
		// The restore at start sends action=33 with the purchase for that puzzle and shows the
		// toast "The answer has been updated."
		assertTrue(log, log.contains("action=33 gid=1 pzid=" + pid) && log.contains("\"productId\":\"solution_" + pid + "\""));
		assertTrue(log, log.contains("toast: The answer has been updated."));
	}

	@Test
	public void alreadyPaidSolutionIsFetchedWithoutBuying() throws Exception {
		Host host = Journey.firstStartToTitle();
		restartOwningTheSolution(host);
		host.report();
		menu(host);
		Journey.tap(host, solutionButton());
		Journey.until(host, () -> Journey.at(2, 5), 100);
		String log = host.report();
		// The owned solution is fetched with auth 1 and action=5, with no action=12 and no buy
		// screen requested.
		assertTrue(log, log.contains("\"auth\":1}") && log.contains("action=5 ") && !log.contains("action=12"));
		assertNull(shadowOf(host.activity).getLastIntentSenderRequest());
		assertFalse(game().saveState.answerText.isEmpty());
	}

	/** The buy dialog sells the products the server names for the puzzle shown, not those of an earlier one. */
	@Test
	public void afterTomorrowsPuzzleTheSolutionBoughtIsThatPuzzles() throws Exception {
		Host host = Journey.firstStartToTitle();
		buyTomorrow(host);
		menu(host);
		// After tomorrow's puzzle, the SKU bought is the solution of the puzzle now selected, not
		// today's.
		buy(host, solutionButton(), 2, true);
		Journey.until(host, () -> Journey.at(5, 9), 100);
		String log = host.report();
		assertTrue(log, log.contains("\"productId\":\"solution_" + game().saveState.selectedIcon + "\"") && log.contains("-> {\"success\":1,\"auth\":1}"));
	}
}
