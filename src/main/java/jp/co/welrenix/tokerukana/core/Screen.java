/*
 * Base screen state: reset clears the pause flag and elapsed count, and each update adds one to
 * elapsed. By default render does nothing and the move count is -1.
 */
package jp.co.welrenix.tokerukana.core;

public abstract class Screen {
	public boolean active = false;
	public Controller controller;
	protected boolean paused;
	protected long elapsed;
	public void reset() {
		paused = false;
		elapsed = 0;
	}
	public void update(final float _dx, final float _dy) {
		++elapsed;
	}
	public boolean isPaused() {
		return paused;
	}
	public void render() {
	}
	public long getMoveCount() {
		return -1;
	}
}
