package jp.co.welrenix.tokerukana;

import java.util.function.BooleanSupplier;

import jp.co.welrenix.tokerukana.quote.Button;

import org.robolectric.util.ReflectionHelpers;

/** Ways through the game that several tests share, played as a user would. */
class Journey {
	/** The tutorial board's shortest solution. */
	static final String TUTORIAL = "223222244224444";

	/** Runs frames until done; returns how many it took. */
	static int until(Host host, BooleanSupplier done, int maxFrames) {
		int i = 0;
		for (; i < maxFrames && !done.getAsBoolean(); i++) {
			host.frames(1);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError(host.report());
		}
		return i;
	}

	/** Taps the middle of a button, as a finger would. */
	static void tap(Host host, Button button) {
		float width = ReflectionHelpers.getField(button, "width");
		host.tap((int) (button.x + width / 2), (int) (button.y + button.getHeight() / 2));
	}

	static boolean at(int scene, int state) {
		return GameHub.getInstance().getSceneId() == scene && GameHub.getInstance().currentScene().getState() == state;
	}

	/** First start: solves the tutorial, which registers the player and lands on the title. */
	static Host firstStartToTitle() throws Exception {
		return firstStartToTitle(new Host());
	}

	static Host firstStartToTitle(Host host) throws Exception {
		host.start();
		until(host, () -> at(4, 1), 60);
		host.frames(150);
		host.moves(TUTORIAL);
		until(host, () -> at(4, 3), 100);
		host.frames(250);
		host.tap(320, 480);
		until(host, () -> at(1, 0) && GameHub.getInstance().gameFlow.getState() == 0, 400);
		return host;
	}
}
