/*
 * Base controller state: reset makes it inactive with state -1, and playSound forwards an event to
 * the sound manager.
 */
package jp.co.welrenix.tokerukana.core;

import jp.co.welrenix.core.SoundManager;

public abstract class Controller {
	protected boolean active;
	protected int state;
	public void reset() {
		active = false;
		state = -1;
	}
	public void playSound(final int ev) {
		SoundManager.getInstance().play(ev);
	}
}
