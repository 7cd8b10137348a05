/*
 * Drives the Facebook features end to end under Robolectric by tapping the real screens. Each test
 * seeds FacebookStandIn with user 100 and a chosen number of friends, plays the tutorial through
 * to the title, and then connects, opens the ranking or reaches another screen. The helpers depend
 * on order: title() creates the Host, connect() needs the title, and ranking() needs a connected
 * session. Results are checked in three places: the host's report of server requests and replies,
 * FacebookStandIn's recorded dialogs and permissions, and private fields read by reflection.
 */
package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.co.welrenix.core.Texture;
import jp.co.welrenix.host.GameServer;
import jp.co.welrenix.tokerukana.board.PlayScene;
import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.QuoteCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Facebook through real touches: the stand-in signs in user 100 Ann Lee with friends 201, 202, ... */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Set by title() in each test; every later tap, frame and report goes through this same host,
	 * so title() must run first.
	 */
	Host host;

	/** The tutorial to the title; the stand-in's user has n friends. */
	void title(int friends) throws Exception {
		// Runs before the user and friends are set, so they start from FacebookStandIn's reset
		// state.
		FacebookStandIn.reset();
		FacebookStandIn.user = FacebookStandIn.newUser("100", "Ann", "Lee");
		for (int i = 1; i <= friends; i++) {
			// Ids are joined as strings: i=1 gives "201" and i=8 gives "208". They only follow the
			// 201, 202, ... pattern while friends stays below 10, because i=10 would give "2010".
			FacebookStandIn.friends.add(FacebookStandIn.newUser("20" + i, "Friend" + i, "Kay"));
		}
		host = Journey.firstStartToTitle();
		// Runs sixty more frames after reaching the title before the first tap.
		host.frames(60);
	}

	/** The title's connect button, then the warning dialog's connect, until the title is back and takes taps. */
	void connect() {
		Journey.tap(host, GameHub.getInstance().titleScene.facebookButton);
		// Waits up to 30 frames for the warning dialog. Its primary button, tapped next, is the
		// dialog's connect.
		Journey.until(host, () -> Journey.at(5, 70), 30);
		Journey.tap(host, GameHub.getInstance().messageDialog.primaryButton);
		// Login, linking and the return to the title take up to 300 frames. Flow state 0 must hold
		// as well as the scene. When login fails or is cancelled, this wait still passes once the
		// title is back.
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 300);
		host.frames(60);
	}

	/**
	 * Tapping the title's facebookButton again after a connect opens the friend ranking. After it
	 * appears, 40 more frames run before the cards and photos are checked.
	 */
	void ranking() {
		Journey.tap(host, GameHub.getInstance().titleScene.facebookButton);
		Journey.until(host, () -> Journey.at(6, 0), 100);
		host.frames(40);
	}

	/**
	 * Finds a button by id in a panel's private buttons array, skipping null slots. If no id
	 * matches it throws an AssertionError naming the id, so the test fails at the lookup.
	 */
	static Button button(Object panel, int id) {
		for (Button b : (Button[]) ReflectionHelpers.getField(panel, "buttons")) {
			if (b != null && b.getId() == id) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/**
	 * Returns the friend list's own cards list through reflection, so offsets read from its cards
	 * after a swipe show the scroll.
	 */
	static List<QuoteCard> cards() {
		return ReflectionHelpers.getField(GameHub.getInstance().friendListScene.friendList, "cards");
	}

	/**
	 * Matching the id followed by a space keeps pid 12 from matching a line for 123. The third
	 * whitespace-separated column is the move string; for example, "5 a 2244" gives "2244".
	 */
	static String answer(int pid) throws Exception {
		for (String line : Files.readAllLines(Paths.get(GameServer.PUZZLES))) {
			if (line.startsWith(pid + " ")) {
				return line.trim().split("\\s+")[2];
			}
		}
		throw new AssertionError("no puzzle " + pid);
	}

	@Test
	public void connectStoresThePlayerLinksItsFriendsAndTheTitleOffersTheRanking() throws Exception {
		title(2);
		// Before connecting, the button's id is 13; after a successful connect it is 14, as the
		// last assertion checks.
		assertEquals(13, GameHub.getInstance().titleScene.facebookButton.getId());
		connect();
		GameScene s = GameHub.getInstance().saveState;
		assertEquals("100 Ann Lee", s.facebookId + " " + s.firstName + " " + s.lastName);
		String log = host.report();
		// The link request sends the friend ids and then the player's own id (201, 202, 100), the
		// server answers gid 1, and a later action=52 line carries that gid.
		assertTrue(log, log.contains(" fb=100 fl=[201, 202, 100] -> {\"success\":1,\"gid\":\"1\"}") && log.contains("action=52 gid=1 "));
		assertEquals(14, GameHub.getInstance().titleScene.facebookButton.getId());
	}

	@Test
	public void failedOrCancelledLoginTakesTheFlowBackAndTheTitleStillOffersConnect() throws Exception {
		title(2);
		// connect() still waits for the title here, so the test reaches each assertion even though
		// no session opens.
		FacebookStandIn.nextLoginFails = true;
		connect();
		assertEquals(13, GameHub.getInstance().titleScene.facebookButton.getId());
		FacebookStandIn.nextLoginCancelled = true;
		connect();
		assertEquals(13, GameHub.getInstance().titleScene.facebookButton.getId());
		assertFalse(GameHub.getInstance().isSessionOpen());
		// Neither attempt may have sent the link request.
		assertFalse(host.report().contains("action=52"));
	}

	@Test
	public void rankingShowsEachLinkedFriendsResultMarksOwnRowAndScrolls() throws Exception {
		title(8);
		int pid = GameHub.getInstance().saveState.selectedIcon;
		// friends 201..207 play on other devices (208 never did); 201 solved today's puzzle
		for (int i = 1; i <= 7; i++) {
			// Registers each friend as a separate player: i=1 posts gid 51 with fb 201, through to
			// i=7 with gid 57 and fb 207. Friend 208 gets no player.
			host.post("action=52&gid=5" + i + "&fb=20" + i);
		}
		// Posts a solved result for gid 51 (friend 201) on the player's puzzle with qt=2; the
		// first card later shows it as _nQuote2.
		host.post("action=4&gid=51&pzid=" + pid + "&ss=" + answer(pid) + "&qt=2");
		connect();
		ranking();
		String log = host.report();
		// The ranking request action=53 names the puzzle, and pictures are fetched for friend 201
		// and for the player.
		assertTrue(log, log.contains("action=53 gid=1 pzid=" + pid) && log.contains("server: /201/picture -> 64x64 JPEG") && log.contains("server: /100/picture -> 64x64 JPEG"));
		List<QuoteCard> cards = cards();
		// Eight cards: seven registered friends plus the player; friend 208 has no player and so
		// no card.
		assertEquals(8, cards.size());
		for (QuoteCard card : cards) {
			assertTrue(card.getAnswer(), ReflectionHelpers.<Texture>getField(card, "photo").isLoaded());
		}
		QuoteCard first = cards.get(0);
		// Friend 201 comes first with number 1, selected true, a frame equal to the answer's
		// length and the quote type from qt=2.
		assertEquals("1 Friend1 Kay true " + answer(pid).length() + " _nQuote2", ReflectionHelpers.getField(first, "number") + " "
				+ ReflectionHelpers.getField(first, "firstName") + " " + ReflectionHelpers.getField(first, "lastName") + " "
				+ ReflectionHelpers.getField(first, "selected") + " " + ReflectionHelpers.getField(first, "frame") + " "
				+ ReflectionHelpers.getField(first, "quoteType"));
		// The last card, index 7, is the player's: getAnswer gives the Facebook id 100 and
		// selected is false.
		QuoteCard own = cards.get(7);
		assertEquals("100 Ann Lee false", own.getAnswer() + " " + ReflectionHelpers.getField(own, "firstName") + " "
				+ ReflectionHelpers.getField(own, "lastName") + " " + ReflectionHelpers.getField(own, "selected"));
		float top = first.offsetY;
		// Swiping 400 pixels upward must lift the first card by more than 100; the failure message
		// shows both offsets.
		host.swipe(320, 700, 320, 300);
		host.frames(40);
		assertTrue(first.offsetY + " after " + top, first.offsetY < top - 100);
		Journey.tap(host, GameHub.getInstance().friendListScene.backButton);
		Journey.until(host, () -> Journey.at(1, 0), 30);
	}

	@Test
	public void aCardsMarkerChallengesThatFriendAndTheFooterInvitesAny() throws Exception {
		title(2);
		// Only friend 201 is registered, so the first card is that friend's.
		host.post("action=52&gid=51&fb=201");
		connect();
		ranking();
		assertEquals("201", cards().get(0).getAnswer());
		// The card's marker opens an apprequests dialog addressed to that friend's id.
		Journey.tap(host, ReflectionHelpers.getField(cards().get(0), "marker"));
		FacebookStandIn.ShownDialog challenge = FacebookStandIn.dialogs.get(0);
		assertEquals("apprequests 201", challenge.kind + " " + challenge.params.getString("to"));
		// Completes the first dialog before the invite footer is tapped. The footer then adds a
		// second apprequests dialog with no "to" value.
		FacebookStandIn.completeDialog();
		Journey.tap(host, GameHub.getInstance().friendListScene.inviteButton);
		assertEquals(2, FacebookStandIn.dialogs.size());
		assertEquals("apprequests", FacebookStandIn.dialogs.get(1).kind);
		assertNull(FacebookStandIn.dialogs.get(1).params.getString("to"));
	}

	@Test
	public void theReplaysShareButtonAsksToPublishThenPostsTheStepCount() throws Exception {
		title(1);
		connect();
		// Title button 11 starts play. The test solves the puzzle with the served answer, taps the
		// top of the screen twice to move on, and waits until play shows again with an input
		// phase.
		Journey.tap(host, button(GameHub.getInstance().titleScene.buttonPanel, 11));
		Journey.until(host, () -> Journey.at(2, 1), 200);
		host.frames(100);
		String moves = answer(GameHub.getInstance().saveState.selectedIcon);
		host.moves(moves);
		Journey.until(host, () -> Journey.at(2, 3), 100);
		host.frames(200);
		host.tap(320, 100);
		Journey.until(host, () -> Journey.at(2, 4), 300);
		host.frames(200);
		host.tap(320, 100);
		Journey.until(host, () -> Journey.at(2, 1), 200);
		PlayScene replay = ReflectionHelpers.getField(GameHub.getInstance().saveState, "mainField");
		assertTrue(replay.hasInputPhase());
		// The replay's rankButton adds the publish_actions permission and shows a feed dialog. Its
		// description holds the move count between spaces; for example, 15 moves gives " 15 ".
		Journey.tap(host, ReflectionHelpers.getField(replay, "rankButton"));
		assertTrue(FacebookStandIn.permissions.contains("publish_actions"));
		FacebookStandIn.ShownDialog feed = FacebookStandIn.dialogs.get(0);
		assertEquals("feed", feed.kind);
		assertTrue(feed.params.toString(), feed.params.getString("description").contains(" " + moves.length() + " "));
	}

	@Test
	public void theMenusLogoutClosesTheSessionAndTheTitleOffersConnectAgain() throws Exception {
		title(1);
		connect();
		// Title button 12 opens the menu. Item 10 in its list logs out, after which the session is
		// closed and the title's button has id 13 again.
		Journey.tap(host, button(GameHub.getInstance().titleScene.buttonPanel, 12));
		Journey.until(host, () -> Journey.at(3, 0), 30);
		host.frames(30);
		Journey.tap(host, button(ReflectionHelpers.getField(GameHub.getInstance().menuScene, "itemList"), 10));
		Journey.until(host, () -> Journey.at(1, 0), 30);
		assertFalse(GameHub.getInstance().isSessionOpen());
		assertEquals(13, GameHub.getInstance().titleScene.facebookButton.getId());
	}
}
