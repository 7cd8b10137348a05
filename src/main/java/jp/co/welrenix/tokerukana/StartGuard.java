/*
 * Refuses when the scene id is 1; otherwise it queues a back-key press for the next GameState
 * frame and allows.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.engine.core.Condition;

public class StartGuard extends Condition {
	@Override
	public boolean check() {
		boolean ret = true;
		
		if (GameHub.getInstance().getSceneId() == 1) {
			ret = false;
		} else {
			GameHub.getInstance().backKeyDown = true;
		}
		
		return ret;
	}
}
