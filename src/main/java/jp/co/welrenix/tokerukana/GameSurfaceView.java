/*
 * GL surface view that owns the GameRenderer and turns Android touch events into GameState input.
 * Once App's state is no longer 0, single-pointer events are passed to handleTouch as down, move
 * or up. The same events also feed a GestureDetector, whose SwipeListener records swipe gestures.
 */
package jp.co.welrenix.tokerukana;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrenix.core.App;

/**
 * サーフェスビュー
 */
class GameSurfaceView extends GLSurfaceView {
	GestureDetector gestureDetector;
	GameRenderer renderer;

	GameSurfaceView(Context context) {
		super(context);
		
		// APIによって追加
		if (Build.VERSION.SDK_INT >= 11) {
			// Asks to keep the EGL context while paused; the call is available from API 11.
			setPreserveEGLContextOnPause(true);
		}

		renderer = new GameRenderer(context);
		setRenderer(renderer); // OpenGL IFを実装
		
		// スワイプのリスナー
		gestureDetector = new GestureDetector(context, new SwipeListener(this));
	}

	/**
	 * タッチイベントの処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Events with more than one pointer are dropped entirely, including for the gesture
		// detector, and every event is consumed by returning true.
		if (ev.getPointerCount() <= 1) {
			if (App.getInstance().getState() != 0) { // ロード完了していたら
				// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
				// their cases and send the same codes as a plain down or up.
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: // タッチダウン
					int idx = ev.getActionIndex();
					GameHub.getInstance().handleTouch(0, (int) ev.getX(idx), (int) ev.getY(idx), ev.getPointerId(idx));
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					idx = ev.getActionIndex();
					GameHub.getInstance().handleTouch(0, (int) ev.getX(idx), (int) ev.getY(idx), ev.getPointerId(idx));
					break;
				case MotionEvent.ACTION_UP: // タッチアップ
					idx = ev.getActionIndex();
					GameHub.getInstance().handleTouch(2, (int) ev.getX(idx), (int) ev.getY(idx), ev.getPointerId(idx));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					idx = ev.getActionIndex();
					GameHub.getInstance().handleTouch(2, (int) ev.getX(idx), (int) ev.getY(idx), ev.getPointerId(idx));
					break;
				case MotionEvent.ACTION_MOVE:
					idx = ev.getActionIndex();
					GameHub.getInstance().handleTouch(1, (int) ev.getX(idx), (int) ev.getY(idx), ev.getPointerId(idx));
					break;
				}
				
				gestureDetector.onTouchEvent(ev);
			}
		}

		return true;
	}
}
