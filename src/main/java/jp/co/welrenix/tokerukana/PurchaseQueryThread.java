/*
 * Background thread that asks the billing service for owned in-app items, one page per thread. A
 * successful page goes to the GL thread as a PurchaseRestoreTask, and a continuation token starts
 * another thread for the next page. A non-zero response or a RemoteException queues a
 * PurchaseFailTask instead.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import jp.co.welrenix.core.App;

class PurchaseQueryThread extends Thread {
	final BillingManager manager;
	private final String continuationToken;
	private final BillingBase callback;

	PurchaseQueryThread(BillingManager manager, String token, BillingBase callback) {
		this.manager = manager;
		continuationToken = token;
		this.callback = callback;
	}

	@Override
	public void run() {
		int response = 0;
		
		try {
			// Uses billing API version 3 and item type inapp; a null token asks for the first
			// page.
			Bundle ownedItems = manager.service.getPurchases(3, App.getInstance().getActivity().getPackageName(), "inapp", continuationToken);
			response = ownedItems.getInt("RESPONSE_CODE");
			
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String nextToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				((MyActivity) App.getInstance().getActivity()).getGLSurfaceView().queueEvent(new PurchaseRestoreTask(this, purchaseDataList, signatureList, ownedSkus));
				
				// 続きがあれば次のページを取得する
				if (nextToken != null) {
					// Each later page is handled by a fresh thread started through queryPurchases.
					manager.queryPurchases(nextToken, callback);
				}
				
				return;
			}
		} catch (RemoteException e) {
			
		}

		// 失敗した
	    ((MyActivity) App.getInstance().getActivity()).getGLSurfaceView().queueEvent(new PurchaseFailTask(this));
	}
}
