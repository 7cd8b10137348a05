/*
 * Plays the day's puzzle through the screens under Robolectric, comparing the board, move counts
 * and saved fields with what the server replied in the host's report. Helpers read the current
 * GameScene and PlayScene from GameHub. answer() finds the served puzzle's shortest solution in
 * the server's puzzle file, and reply() parses the JSON of the last reply to an action. Most tests
 * start with Journey.firstStartToTitle and toPuzzle, then move, solve, restart or move the clock
 * forward. signOut resets FacebookStandIn after every test because one test signs a user in.
 */
package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookStandIn;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.welrenix.core.GameConfig;
import jp.co.welrenix.host.GameServer;
import jp.co.welrenix.tokerukana.board.PlayScene;
import jp.co.welrenix.tokerukana.board.SquareType;
import jp.co.welrenix.tokerukana.quote.Button;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** The day's puzzle played as a new user would: title, board, solve, quote, replay, time limit, save. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	static GameScene game() {
		return GameHub.getInstance().saveState;
	}

	static PlayScene field() {
		return game().mainField;
	}

	static int count() {
		return (int) field().getMoveCount();
	}

	/** The board on screen as text, one digit a cell. */
	static String cells() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 64; i++) {
			// Cell i is row i/8 and column i%8 of the 8x8 board, so i=10 reads row 1, column 2.
			// Each cell adds its SquareType ordinal, giving a 64-character string.
			s.append(field().getBoard().typeAt(i / 8, i % 8).ordinal());
		}
		return s.toString();
	}

	/** The server's shortest answer to the puzzle it served. */
	static String answer() throws Exception {
		for (String line : Files.readAllLines(Paths.get(GameServer.PUZZLES))) {
			// Matching the id followed by a space keeps id 12 from matching a line for 123. The
			// third column is the move string.
			if (line.startsWith(game().selectedIcon + " ")) {
				return line.trim().split("\\s+")[2];
			}
		}
		throw new AssertionError(game().selectedIcon);
	}

	/** The last reply to the action in a report. */
	static JSONObject reply(String log, int action) throws Exception {
		// Starts from the last "action=N " line; the trailing space keeps action=2 from matching
		// action=22. It parses what follows "-> " up to the end of that line as JSON.
		String line = log.substring(log.lastIndexOf("action=" + action + " "));
		return new JSONObject(line.substring(line.indexOf("-> ") + 3).split("\n")[0]);
	}

	/** A title button once it takes touches. */
	static Button titleButton(Host host, int i) {
		// i is an index into the panel's buttons array, not a button id. Waits up to 100 frames
		// for that button to be enabled.
		Button b = ReflectionHelpers.<Button[]>getField(GameHub.getInstance().titleScene.buttonPanel, "buttons")[i];
		Journey.until(host, () -> !b.isDisabled(), 100);
		return b;
	}

	static void tap(Host host, String control) {
		Journey.tap(host, ReflectionHelpers.getField(field(), control));
		host.frames(10);
	}

	static Host toPuzzle(Host host) {
		Journey.tap(host, titleButton(host, 0));
		Journey.until(host, () -> Journey.at(2, 1), 300);
		return host;
	}

	/** Solves the puzzle and waits for the result. */
	static void solve(Host host) throws Exception {
		// After the last move, the loop taps the screen centre every 10 frames, at most 30 times,
		// until state 2,4. The final until with 0 frames fails at once if that state never came.
		host.moves(answer());
		for (int i = 0; i < 30 && !Journey.at(2, 4); i++) {
			host.tap(320, 480);
			host.frames(10);
		}
		Journey.until(host, () -> Journey.at(2, 4), 0);
	}

	@After
	public void signOut() {
		FacebookStandIn.reset();
	}

	@Test
	public void titleShowsTheServersClearRateAndTimeLeftAndStartOpensThePuzzle() throws Exception {
		Host host = Journey.firstStartToTitle();
		JSONObject puzzle = reply(host.report(), 2);
		// The clear rate is the reply's result field. The deadline is the current time in seconds
		// plus ttl, within one second.
		assertEquals(puzzle.getDouble("result"), game().clearRate, 1e-6);
		assertEquals(ShadowSystem.currentTimeMillis() / 1000 + puzzle.getInt("ttl"), game().deadline, 1);
		toPuzzle(host);
		assertEquals(puzzle.getInt("pid"), game().selectedIcon);
	}

	@Test
	public void theServersBoardSlidesCountsRealMovesAndResetsAndStepsBack() throws Exception {
		Host host = toPuzzle(Journey.firstStartToTitle());
		String start = cells();
		// The data field lists two-digit cells before ",-2", with row and column counted from 1.
		// So 34 is row 2, column 3 counted from 0, and each listed cell must be a player square.
		for (String c : reply(host.report(), 2).getString("data").split(",-2")[0].split(",")) {
			assertEquals(SquareType.SQ_PLAYER, field().getBoard().typeAt(Integer.parseInt(c) / 10 - 1, Integer.parseInt(c) % 10 - 1));
		}
		// Seven slides one way take every piece as far as it goes; after them a slide moves nothing.
		String d = answer().substring(0, 1), before = null;
		for (int i = 0; i < 8; i++) {
			String board = cells();
			host.moves(d);
			// before keeps the board as it was ahead of the last slide that raised the count, so
			// after the loop it is the board one counted move before the stuck one.
			before = count() > i ? board : before;
		}
		int moves = count();
		String stuck = cells();
		host.moves(d);
		assertEquals(stuck, cells());
		// Only slides that moved something are counted and added to the input text.
		assertEquals(d.repeat(moves), field().getInputText());
		// controlSwipeB takes back one move, and controlLeft then returns the board to its start
		// with a count of 0.
		tap(host, "controlSwipeB");
		assertEquals(moves - 1, count());
		assertEquals(before, cells());
		tap(host, "controlLeft");
		assertEquals(0, count());
		assertEquals(start, cells());
	}

	@Test
	public void solvingLocksTheBoardShowsTheResultAndPostsTheMovesAsANewRecord() throws Exception {
		Host host = toPuzzle(Journey.firstStartToTitle());
		String answer = answer();
		// The full answer leaves the board in state 3; the extra move that follows is not counted,
		// so the count stays at the answer's length.
		host.moves(answer);
		assertTrue(Journey.at(2, 3));
		host.moves(answer.substring(0, 1));
		assertEquals(answer.length(), count());
		solve(host);
		assertEquals(answer, game().resultText);
		// The result post carries the moves and qt=6 and ends without an fb value. The server
		// reports an update, and newRecord is 1.
		assertTrue(host.report().contains("action=4 gid=1 pzid=" + game().selectedIcon + " nx=0 ss=" + answer + " qt=6 -> {\"success\":1,\"result\":1,\"updated\":1}"));
		assertEquals(1, game().newRecord);
		// The result centres the steps label on its line and the score on the one below it.
		Journey.until(host, () -> ScreenShadows.drawnAt.containsKey(game().scoreText), 300);
		// drawnAt holds the top y at which a text was drawn; adding half its height must give the
		// line's centre, within one pixel.
		assertEquals(game().stepsY, ScreenShadows.drawnAt.get(game().stepsText) + game().stepsText.getHeight() / 2f, 1);
		assertEquals(game().scoresY, ScreenShadows.drawnAt.get(game().scoreText) + game().scoreText.getHeight() / 2f, 1);
	}

	@Test
	public void theQuoteChosenOnTheResultIsSentWithTheScore() throws Exception {
		// Signs a user in before start. The title's third button and the dialog's primary button
		// connect that user, so the score post carries fb=77.
		FacebookStandIn.user = FacebookStandIn.newUser("77", "Ann", "Lee");
		Host host = Journey.firstStartToTitle();
		Journey.tap(host, titleButton(host, 2));
		host.frames(30);
		Journey.tap(host, GameHub.getInstance().messageDialog.primaryButton);
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 600);
		solve(toPuzzle(host));
		Journey.until(host, () -> !game().resultPanel.isDisabled(), 300);
		Journey.tap(host, game().resultPanel);
		// Tapping the result panel opens a choice dialog. The third choice's id becomes quoteType
		// and is sent again as qt.
		Journey.until(host, () -> Journey.at(5, 20), 10);
		host.frames(30);
		Button third = ReflectionHelpers.<Button[]>getField(GameHub.getInstance().messageDialog.choiceList, "buttons")[2];
		Journey.tap(host, third);
		host.frames(10);
		assertEquals(third.getId(), game().quoteType);
		assertTrue(host.report().contains(" ss=" + answer() + " qt=" + third.getId() + " fb=77 "));
	}

	@Test
	public void theReplayStepsThroughTheOwnSolutionAndBackGoesToTheTitle() throws Exception {
		Host host = toPuzzle(Journey.firstStartToTitle());
		solve(host);
		host.frames(200);
		host.tap(320, 480);
		// The replay is play with an input phase. controlSwipeA steps forward one move, B steps
		// back one, C goes to the solved end, and D returns to the start.
		Journey.until(host, () -> Journey.at(2, 1) && field().hasInputPhase(), 100);
		String start = cells();
		tap(host, "controlSwipeA");
		assertEquals(1, count());
		assertNotEquals(start, cells());
		tap(host, "controlSwipeB");
		assertEquals(start, cells());
		tap(host, "controlSwipeC");
		assertEquals(answer().length(), count());
		assertTrue(field().getBoard().isSolved());
		tap(host, "controlSwipeD");
		assertEquals(0, count());
		assertEquals(start, cells());
		host.report();
		// startMenu leads back to the title, which fetches the puzzle again with action=2.
		Journey.tap(host, game().startMenu);
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 100);
		assertTrue(host.report().contains("action=2 gid=1"));
	}

	@Test
	public void atTheDeadlineTheGameFetchesTheNextPuzzle() throws Exception {
		Host host = toPuzzle(Journey.firstStartToTitle());
		int pid = game().selectedIcon;
		// Moves the clock to one second before the deadline, so play must still be showing. The
		// two further seconds pass the deadline, and the title returns with a new puzzle id equal
		// to the last action=2 reply.
		host.clock((int) (game().deadline - ShadowSystem.currentTimeMillis() / 1000) - 1);
		host.frames(20);
		assertTrue(Journey.at(2, 1));
		host.clock(2);
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 100);
		assertNotEquals(pid, game().selectedIcon);
		assertEquals(game().selectedIcon, reply(host.report(), 2).getInt("pid"));
	}

	@Test
	public void aRestartKeepsThePlayerAndPuzzleButACorruptedSaveIsRefused() throws Exception {
		Host host = toPuzzle(Journey.firstStartToTitle());
		solve(host);
		BigInteger gid = game().playerId;
		int pid = game().selectedIcon;
		String board = game().boardData;
		host.report();
		// A restart with an intact save keeps the player and puzzle. No action=1 is sent, the
		// puzzle request names the same gid and pid, cleared is 1, and the board data matches.
		host.quit();
		host.start();
		Journey.until(host, () -> Journey.at(1, 0), 300);
		String log = host.report();
		assertEquals(1, reply(log, 2).getInt("cleared"));
		assertTrue(log, !log.contains("action=1 ") && log.contains("action=2 gid=" + gid + " pzid=" + pid));
		assertEquals(board, game().boardData);
		host.quit();
		// With a damaged save.dat the game registers again with gid 0 and gets a different player
		// id. LOAD_ERROR is the first message logged under the aLog tag.
		host.damage("save.dat");
		host.start();
		GameConfig.getInstance().debugEnabled = true;
		Journey.until(host, () -> Journey.at(1, 0), 300);
		assertTrue(host.report().contains("action=1 gid=0"));
		assertNotEquals(gid, game().playerId);
		assertEquals("LOAD_ERROR", ShadowLog.getLogsForTag("aLog").get(0).msg);
	}
}
