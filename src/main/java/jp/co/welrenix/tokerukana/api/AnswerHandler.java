package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		// A missing key throws before save(), so fields already assigned stay set in memory but
		// unsaved.
		if (json.getInt( "success" ) == 1){
			jp.co.welrenix.tokerukana.GameHub.getInstance().userData.answer     = json.getString( "answer" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().userData.numRows  = json.getInt( "numrows" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().userData.auth = json.getInt( "auth" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().save();
			return 1;
		}else{
			return -1;
		}
	}	
}
