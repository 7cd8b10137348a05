/*
 * Applies a puzzle reply while the game flow is in state 2 or 6. A revert value of exactly 1 only
 * sets retryCount and saves, and the board is left as it was. Any other revert value replaces the
 * board data, icon, clear rate, deadline, answer and ad flags, then saves; it may also schedule a
 * notification.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleHandler extends ResponseHandler
{
	@Override
	int handle(JSONObject json) throws JSONException
	{
		// Replies are applied only in flow states 2 and 6; any other state reports failure without
		// touching user data.
		if( jp.co.welrenix.tokerukana.GameHub.getInstance().gameFlow.getState() == 2 || jp.co.welrenix.tokerukana.GameHub.getInstance().gameFlow.getState() == 6 ){
			if (json.getInt( "success" ) == 1){
				// This is set before the branch so the revert-only save below also keeps it. Any
				// nonzero revert becomes 1; for example, 2 gives 1.
				jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.retryCount = (json.getInt("revert") == 0)? 0:1;
				
				// Only exactly 1 skips the update. A revert of 2 sets retryCount to 1 and still
				// replaces the board below.
				if( json.getInt("revert") == 1 ){
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
				}else{				
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.boardData = json.getString( "data" );
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.selectedIcon = json.getInt( "pid" );
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clearRate = new Float( json.getDouble( "result" ) );
					// deadline is in epoch seconds, e.g. now 1000000 with ttl 3600 gives
					// 1003600.
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.deadline = (System.currentTimeMillis() / 1000) + json.getInt( "ttl" );
					
					// 未クリアでTTLが24時間より短ければ通知の設定をする
					if( json.getInt( "cleared") == 0 && json.getInt( "ttl" ) < (24 * 60 * 60) && jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.dayOffset == 0 && jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.puzzleLang == 0 && jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.notificationsEnabled ){
						// Scheduling also needs dayOffset and puzzleLang to be 0 and notifications
						// to be enabled. The ttl must be below 86400, so 86399 schedules a
						// notification and 86400 does not.
						jp.co.welrenix.tokerukana.GameHub.getInstance().scheduleNotification( json.getInt( "ttl" ) );
					}

					// 認証済みなら解答も保存する
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr = json.getInt( "auth" );
					// answer and numrows are read only when auth is positive, so replies with auth
					// 0 may leave them out.
					if( jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.clickCtr > 0){
						jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.answerText = json.getString( "answer" );
						jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.answerCnt = json.getInt( "numrows" );
					}
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.retryCount = (json.getInt("revert") == 0)? 0:1;
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.titleAds = (json.getInt("title_ads") == 0)? 0:1;
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveState.inGameAds = (json.getInt("in_game_ads") == 0)? 0:1;
					jp.co.welrenix.tokerukana.GameHub.getInstance().saveGame();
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
