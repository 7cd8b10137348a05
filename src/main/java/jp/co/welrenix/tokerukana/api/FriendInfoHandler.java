/*
 * On success 1, stores the friendinfo value, whatever JSON type it holds, in the save state and
 * saves it; otherwise returns -1.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		if (json.getInt( "success" ) == 1){
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.friendInfo = json.get( "friendinfo" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
