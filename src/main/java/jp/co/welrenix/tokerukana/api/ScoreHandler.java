/*
 * On success 1, stores the result as a float clear rate and the updated value as newRecord, then
 * saves; otherwise returns -1 with no changes.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		if (json.getInt( "success" ) == 1){
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clearRate = new Float( json.getDouble( "result" ) );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.newRecord = json.getInt( "updated" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
