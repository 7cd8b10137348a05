package jp.co.welrenix.engine.core;

/**
 * A test the launcher asks, e.g. whether the game handles the Back key itself.
 */
public abstract class Condition {
	public abstract boolean check();
}
