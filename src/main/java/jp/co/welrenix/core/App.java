package jp.co.welrenix.core;

import android.app.Activity;
import android.content.Context;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * Engine globals. The activity creates it once with new App(this). screenWidth/screenHeight hold
 * the logical size; designWidth/designHeight the letterboxed viewport in view pixels, which
 * starts at offsetX/offsetY.
 */
public class App
{
	static App instance;
	
	public Context context;
	public Activity activity;
	public GL10 gl;
	// Filled on the GL thread, shown on the UI thread
	public final ConcurrentLinkedQueue<DialogBase> dialogs = new ConcurrentLinkedQueue<DialogBase>();
	public final Random random = new Random();
	public int offsetX;
	public int offsetY;
	public int screenWidth;
	public int screenHeight;
	public int designWidth;
	public int designHeight;
	int state;
	
	public App(Activity activity)
	{
		this.activity = activity;
		this.context = activity;
		instance = this;
	}
	
	public static App getInstance()
	{
		return instance;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public Activity getActivity()
	{
		return activity;
	}
	
	// 0 until setScreen has run
	public int getState()
	{
		return state;
	}
	
	public void setGl(GL10 gl)
	{
		this.gl = gl;
	}
	
	/**
	 * Fits the logical screen into the view at the largest scale that keeps its aspect, centred.
	 */
	public void setScreen(int logicalWidth, int logicalHeight, int viewWidth, int viewHeight)
	{
		float scale = Math.min((float) viewWidth / logicalWidth, (float) viewHeight / logicalHeight);
		screenWidth = logicalWidth;
		screenHeight = logicalHeight;
		designWidth = Math.round(logicalWidth * scale);
		designHeight = Math.round(logicalHeight * scale);
		offsetX = (viewWidth - designWidth) / 2;
		offsetY = (viewHeight - designHeight) / 2;
		state = 1;
	}
}
