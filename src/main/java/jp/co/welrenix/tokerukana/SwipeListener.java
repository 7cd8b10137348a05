/*
 * Classifies flings on the game view as swipes and stores them in GameState, which reports each
 * one for a single frame.
 */
package jp.co.welrenix.tokerukana;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ジェスチャーのリスナー
 */
class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	final GameSurfaceView surface;

	SwipeListener(GameSurfaceView surface) {
		this.surface = surface;
	}

	/**
	 * 何もしない
	 */
	@Override
	public void onLongPress(MotionEvent e) { }

	/**
	 * 縦横判定とGestureの設定
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// 縦方向に移動した距離が、横方向に移動した距離より大きい場合は、縦方向に flick されたものとみなす
			if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
				if (e2.getY() - e1.getY() > 80 && Math.abs(velocityY) > 130) { // 下スワイプ
					GameHub.getInstance().setGesture(Gesture.SWIPE_DOWN);
				} else if (e1.getY() - e2.getY() > 80 && Math.abs(velocityY) > 130) { // 上スワイプ
					GameHub.getInstance().setGesture(Gesture.SWIPE_UP);
				}
			} else { // 横方向に flick
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
					if (e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 130) { // 左スワイプ
						GameHub.getInstance().setGesture(Gesture.SWIPE_LEFT);
					} else if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 130) { // 右スワイプ
						GameHub.getInstance().setGesture(Gesture.SWIPE_RIGHT);
					}
				}
			}
		} catch (Exception e) { }
		
		// Returning false leaves the fling reported as not consumed.
		return false;
	}
}
