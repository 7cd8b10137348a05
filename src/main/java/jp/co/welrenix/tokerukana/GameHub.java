/*
 * Gives typed access to the shared GameState by casting what GameState.getInstance returns.
 */
package jp.co.welrenix.tokerukana;

public class GameHub {
	public static GameState getInstance() {
		return (GameState) GameState.getInstance();
	}
}
