package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.welrenix.tokerukana.board.GameTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartPlaysTheTutorialThenRegistersAndFetchesThePuzzle() throws Exception {
		Host host = Journey.firstStartToTitle();
		String log = host.report();
		// With no players yet, the server gives the new player the largest gid plus one: 0 + 1 =
		// 1.
		assertTrue(log, log.contains("action=1 gid=0") && log.contains("{\"success\":1,\"gid\":\"1\"}"));
		assertTrue(log, log.contains("action=2 gid=1"));
		assertEquals(1, GameHub.getInstance().saveState.playerId.intValue());
		assertTrue(GameHub.getInstance().saveState.selectedIcon > 0);
	}

	@Test
	public void secondStartGoesStraightToThePuzzleAndTheTitle() throws Exception {
		Host host = Journey.firstStartToTitle();
		host.report();
		host.quit();
		host.start();
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 300);
		String log = host.report();
		// The saved player id lets the second start skip action 1 and fetch today's puzzle with
		// gid 1.
		assertTrue(log, log.contains("action=2 gid=1") && !log.contains("action=1 "));
	}

	@Test
	@Config(qualifiers = "+ja-rJP")
	public void aJapaneseDeviceGetsTheJapaneseTheme() throws Exception {
		Host host = new Host().start();
		Journey.until(host, () -> Journey.at(4, 1), 60);
		assertEquals(GameTexture._mt_gameInterfaceJP.ordinal(), GameHub.getInstance().boardRenderer.getIndex());
	}

	@Test
	public void serverDownRetriesThreeTimesThenOffersRetry() throws Exception {
		Host host = Journey.firstStartToTitle();
		host.quit();
		host.serverDown();
		host.start();
		// Three tries, each followed by the flow's wait of 150 frames, before the network error.
		assertTrue(Journey.until(host, () -> Journey.at(5, 99), 1000) > 2 * 150);
		assertEquals(2, GameHub.getInstance().gameFlow.getState());
		// The new server has no players, but it takes gid 1 as given, so the retry after OK
		// succeeds.
		host.serverUp();
		host.frames(30);
		Journey.tap(host, GameHub.getInstance().messageDialog.okButton);
		Journey.until(host, () -> Journey.at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 400);
	}
}
