package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.GameConfig;

public class AppConfig extends GameConfig {
	public AppConfig() {
		packageName = "YOUR_ADMOB_AD_UNIT_ID";

		touchEnabled = true;
		vibrateEnabled = true;
		sensorEnabled = true;
		
		fullscreenEnabled = true;
		soundEnabled = false;
		appVersion = "tokerukana";
		versionCode = 30;
		debugEnabled = false;
	}
}
