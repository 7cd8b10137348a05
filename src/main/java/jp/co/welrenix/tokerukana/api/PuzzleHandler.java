package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		// Replies are applied only in scenes 2 and 6; any other scene reports failure without
		// touching user data.
		if( jp.co.welrenix.tokerukana.GameHub.getInstance().currentScene.getSceneId() == 2 || jp.co.welrenix.tokerukana.GameHub.getInstance().currentScene.getSceneId() == 6 ){
			if (json.getInt( "success" ) == 1){
				jp.co.welrenix.tokerukana.GameHub.getInstance().userData.revert = (json.getInt("revert") == 0)? 0:1;
				
				// When revert is 1, only the revert flag is saved and the puzzle fields keep their
				// old values.
				if( json.getInt("revert") == 1 ){
					jp.co.welrenix.tokerukana.GameHub.getInstance().save();
				}else{				
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.puzzleData = json.getString( "data" );
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.pid = json.getInt( "pid" );
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.result = new Float( json.getDouble( "result" ) );
					// expireTime is in epoch seconds, e.g. now 1000000 with ttl 3600 gives
					// 1003600.
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.expireTime = (System.currentTimeMillis() / 1000) + json.getInt( "ttl" );
					
					// 未クリアでTTLが24時間より短ければ通知の設定をする
					if( json.getInt( "cleared") == 0 && json.getInt( "ttl" ) < (24 * 60 * 60) && jp.co.welrenix.tokerukana.GameHub.getInstance().userData.demoMode == 0 && jp.co.welrenix.tokerukana.GameHub.getInstance().userData.playing == 0 && jp.co.welrenix.tokerukana.GameHub.getInstance().userData.notificationEnabled ){
						jp.co.welrenix.tokerukana.GameHub.getInstance().scheduleNotification( json.getInt( "ttl" ) );
					}

					// 認証済みなら解答も保存する
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.auth = json.getInt( "auth" );
					// answer and numrows are required only when auth is positive.
					if( jp.co.welrenix.tokerukana.GameHub.getInstance().userData.auth > 0){
						jp.co.welrenix.tokerukana.GameHub.getInstance().userData.answer = json.getString( "answer" );
						jp.co.welrenix.tokerukana.GameHub.getInstance().userData.numRows = json.getInt( "numrows" );
					}
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.revert = (json.getInt("revert") == 0)? 0:1;
					// Ad flags are normalised so any nonzero value becomes 1.
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.titleAds = (json.getInt("title_ads") == 0)? 0:1;
					jp.co.welrenix.tokerukana.GameHub.getInstance().userData.inGameAds = (json.getInt("in_game_ads") == 0)? 0:1;
					jp.co.welrenix.tokerukana.GameHub.getInstance().save();
				}
				return 1;
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}	
}
