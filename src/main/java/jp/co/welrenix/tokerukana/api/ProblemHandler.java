/*
 * On success 1, sets selectedIcon from pid when pid is present and stores auth in clickCtr. Only
 * when auth is 0 does it also copy next and solve into label2 and label1, then it saves.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		if (json.getInt( "success" ) == 1){
				
			// getLong throws if pid is absent or not a number; the catch then leaves selectedIcon
			// unchanged.
			try{
				// pid が含まれる場合のみ設定する
				json.getLong( "pid" );
				
				jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.selectedIcon = json.getInt( "pid" );
				
			}catch(Exception e){
				// pid が無ければそのまま
			}
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr =  json.getInt( "auth" );
			
			if( jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr == 0 ){
				jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.label2 = json.getString( "next");
				jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.label1 = json.getString( "solve");				
			}			
			jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
			return 1;
		}else{
			return -1;
		}
	}	
}
