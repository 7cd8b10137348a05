/*
 * Swipe directions that SwipeListener reports, plus NO_GESTURE for a frame without one.
 */
package jp.co.welrenix.tokerukana;

/**
 * ジェスチャー関連
 */
public enum Gesture {
	SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP, SWIPE_DOWN, NO_GESTURE
}
