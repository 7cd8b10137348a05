package jp.co.welrenix.engine.core;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.AppState;
import jp.co.welrenix.core.SoundManager;

/**
 * The game. Creating it makes it the instance; frames run once init has been called.
 */
public abstract class BaseGame extends AppState {
	boolean loaded;

	public static BaseGame getInstance() {
		return (BaseGame) AppState.getInstance();
	}

	public void init() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// Logical screen size, set by App.setScreen
	public int getWidth() {
		return App.getInstance().screenWidth;
	}

	public int getHeight() {
		return App.getInstance().screenHeight;
	}

	public int getScreenWidth() {
		return App.getInstance().screenWidth;
	}

	public int getScreenHeight() {
		return App.getInstance().screenHeight;
	}

	/**
	 * Back in the foreground: rebuilds the sounds (restart) and replays the looping ones.
	 */
	public void resume() {
		restart();
		SoundManager.getInstance().resume();
	}

	public abstract void restart();

	// Non-zero while the activity is finishing
	public int getFinishState() {
		return App.getInstance().getActivity().isFinishing() ? 1 : 0;
	}
}
