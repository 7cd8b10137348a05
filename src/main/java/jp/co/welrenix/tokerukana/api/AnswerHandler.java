/*
 * On success 1, copies the answer text, the numrows count and the auth value into the shared save
 * state and saves it; any other success value returns -1.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		if (json.getInt( "success" ) == 1){
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.answerText     = json.getString( "answer" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.answerCnt  = json.getInt( "numrows" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr = json.getInt( "auth" );
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
