package jp.co.welrenix.launch;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.Logger;

/**
 * The launcher's AppUtils. The activity creates it once with new GameHost().
 */
public class GameHost extends AppUtils
{
	public GameHost()
	{
		AppUtils.instance = this;
	}
	
	public static GameHost getInstance()
	{
		return (GameHost) AppUtils.instance;
	}
	
	// Diagnostic event, printed at error level when debugging is on
	public void log(String event)
	{
		Logger.log(520093696, "%s", event);
	}
}
