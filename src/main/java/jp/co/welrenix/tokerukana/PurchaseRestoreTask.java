/*
 * Replays each owned purchase on the GL thread. For each item it pushes the game flow scene with
 * state 33, stores the token, signature and raw data in BillingManager with state 4, and signals
 * GameFlowState with 1.
 */
package jp.co.welrenix.tokerukana;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRestoreTask implements Runnable {
    final PurchaseQueryThread owner;
	private final ArrayList purchaseDataList;
	private final ArrayList signatureList;
	private final ArrayList itemIdList;

	PurchaseRestoreTask(PurchaseQueryThread owner, ArrayList purchaseDataList, ArrayList signatureList, ArrayList elist) {
        this.owner = owner;
		this.purchaseDataList = purchaseDataList;
		this.signatureList = signatureList;
		this.itemIdList = elist;
	}

	@Override
	public void run() {
		for (int i = 0; i < purchaseDataList.size(); ++i) {
            String purchaseData = (String) purchaseDataList.get(i);
            // The three lists are read by the same index; a missing signature list gives
            // "unsigned" for each entry.
            String signature = signatureList != null ? (String) signatureList.get(i) : "unsigned";
            String itemId = (String) itemIdList.get(i);
             
            String token = null;
            try {
                JSONObject o = new JSONObject(purchaseData);
                // If the data is not valid JSON or lacks purchaseToken, token stays null and the
                // item is still processed.
                token = o.getString("purchaseToken");
            } catch (JSONException e) {
            }
            
            // 続けて購入処理
    	    GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 33);
            owner.manager.state = 4; 
			owner.manager.purchaseToken = token;
			owner.manager.signature = signature;
			owner.manager.purchaseData = purchaseData;
			
			GameFlowState.handleActionTap(1);
		}
	}
}
