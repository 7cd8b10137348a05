/*
 * On success 1, parses the gid string into a BigInteger of any size for saveState.playerId and
 * saves it. A gid that is not a number throws NumberFormatException, which ResponseRunnable
 * reports as failure.
 */
package jp.co.welrenix.tokerukana.api;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GidHandler extends ResponseHandler
{

	@Override
	int handle(JSONObject json) throws JSONException
	{
		if( json.getInt( "success" ) == 1 ){
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.playerId = new BigInteger( json.getString( "gid" ));
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
