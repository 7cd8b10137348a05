/*
 * GL renderer callbacks that drive the game. Each frame advances GameState once isLoaded reports
 * true. Each surface creation stores the GL handle, sets the logical screen size, reloads every
 * texture and re-initialises Graphics.
 */
package jp.co.welrenix.tokerukana;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.core.App;
import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.core.TextureManager;

/**
 * レンダラー
 */
class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * コンストラクタ
	 */
	GameRenderer(Context context) {
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Frames before loading completes draw and update nothing.
		if (GameHub.getInstance().isLoaded()) { // ロードされたら
			GameHub.getInstance().update(); // 画面の更新
		}
	}

	/**
	 * サイズ変更
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	/**
	 * サーフェス作成
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		App.getInstance().setGl(gl);
		
		// 設定に応じて横長または縦長の画面サイズを設定する
		if (App.getInstance().getState() == 0) {
			// Reached only while App's state is 0; the logical size 960x640 or 640x960 is set
			// against the view's actual pixel size.
			if (AppConfig.getInstance().landscapeScreen) {
				App.getInstance().setScreen(960, 640, MyActivity.glView.getWidth(), MyActivity.glView.getHeight());
			} else {
				App.getInstance().setScreen(640, 960, MyActivity.glView.getWidth(), MyActivity.glView.getHeight());
			}
		}
		
		// すべてのテクスチャに対してreload()する
		for (Texture texture : TextureManager.getInstance().getTextures()) {
			// A created surface may come with a new GL context, so every managed texture is loaded
			// into it again before drawing.
			texture.reload();
		}
		
		Graphics.getInstance().init();
	}
}
