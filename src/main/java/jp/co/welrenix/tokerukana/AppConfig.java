/*
 * Fills in the GameConfig fields for this game: portrait fullscreen, touch, vibration and sensors
 * on, 30 frames per second, debugging off.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.GameConfig;

public class AppConfig extends GameConfig {
	public AppConfig() {
		adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

		touchEnabled = true;
		vibrateEnabled = true;
		sensorEnabled = true;
		
		fullscreenEnabled = true;
		landscapeScreen = false;
		appName = "tokerukana";
		frameRate = 30;
		debugEnabled = false;
	}
}
