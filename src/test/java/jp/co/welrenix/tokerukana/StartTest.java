package jp.co.welrenix.tokerukana;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsTheTutorial() throws Exception {
		Host host = new Host().start();
		host.frames(30);
		System.out.println(host.report());
		assertEquals(4, GameHub.getInstance().getSceneId());
	}
}
