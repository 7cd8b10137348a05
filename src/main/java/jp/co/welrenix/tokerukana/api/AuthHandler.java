/*
 * On a reply with success 1, copies the auth value into saveState.clickCtr and saves the game;
 * otherwise returns -1 without changes.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		if (json.getInt( "success" ) == 1){
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr = json.getInt( "auth" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
