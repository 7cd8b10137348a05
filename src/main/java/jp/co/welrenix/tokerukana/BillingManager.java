/*
 * Holds the shared in-app billing state: the bound billing service, the product list, maps of
 * product details, and the purchase most recently replayed. Each purchase, consume, query or
 * restore starts its own worker thread that reads this state. PurchaseQueryThread and the tasks it
 * queues write results and `state` back here. `service` is set only through `connection`, so
 * queries made before the service connects find it null.
 */
package jp.co.welrenix.tokerukana;

import android.content.ServiceConnection;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 課金
 */
public final class BillingManager {
	private static final BillingManager instance = new BillingManager();

	/**
	 * Billing step code: PurchaseFailTask sets it to 0 and PurchaseRestoreTask sets it to 4.
	 */
	public int state;
	/**
	 * Set and cleared by BillingServiceConnection; it stays null until the service is bound.
	 */
	IInAppBillingService service;
	BillingBase callback;
	/**
	 * Token, signature and raw JSON of the purchase most recently replayed by PurchaseRestoreTask.
	 */
	String purchaseToken;
	String signature;
	String purchaseData;
	
	/** 商品リスト */
	ArrayList<String> items = new ArrayList<String>(2);

	/** 商品のタイトル */
	final Map<String, String> titles = new HashMap<String, String>();
	
	/** 商品の金額 */
	final Map<String, String> prices = new HashMap<String, String>();
	
	final Map<String, String> descriptions = new HashMap<String, String>();
	
	/** 商品の通貨単位 */
	final Map<String, String> currencies = new HashMap<String, String>(); 
	
	/** 商品の金額 */
	final Map<String, Double> amounts = new HashMap<String, Double>();
	
	final ServiceConnection connection = new BillingServiceConnection(this);

	BillingManager() {
	}
	
	public static BillingManager getInstance() {
		return instance;
	}

	/**
	 * 商品リストから商品IDを取り出す
	 * 
	 * @param sku 取り出したい商品番号
	 */
	public String getItem(int sku) {
		// sku is an index into items, not a product id; an index outside the list throws
		// IndexOutOfBoundsException.
		return items.get(sku);
	}

	/**
	 * 別スレッドで消費処理を行う
	 * 
	 * @param sku 商品ID
	 */
	void consumeItem(String sku) {
        new ConsumeThread(this, sku).start();
	}

	void queryPurchases(String token, BillingBase callback) {
		// The callback is stored so that the pages PurchaseQueryThread requests later through this
		// method share it.
		this.callback = callback;
		
        new PurchaseQueryThread(this, token, callback).start();
	}
	
	/**
	 * リストアする
	 *  
     * @param callback リストアのリスナー
	 */
	public void restorePurchases(BillingBase callback) {
		// A null continuation token asks the service for the first page of owned purchases.
		queryPurchases(null, callback);
	}
	
    /**
     * 商品を購入する
     * 
     * @param callback 課金のリスナー
     * @param item 購入したいアイテム
     */
    public void buyItem(BillingBase callback, String item) {
        new PurchaseThread(this, item, callback).start();
    }
    
    public String getTitle(String sku) {
    	return titles.get(sku);
    }
    
    public void queryDetails(BillingBase callback) {
        new DetailsQueryThread(this).start();
	}
    
    public String getPrice(String sku) {
    	return prices.get(sku);
    }
    
    public String getCurrency(String sku) {
    	// Returns null for an sku that has no stored currency.
    	String ret = null;
    	
    	if (currencies != null) {
    		if (currencies.containsKey(sku)) {
    			ret = currencies.get(sku);
    		}
    	}
    	
    	return ret;
    }
    
    public Double getAmount(String sku) {
    	// Returns -1.0 for an unknown sku, so callers can tell a missing amount from a real price.
    	Double ret = -1.0;
    	
    	if (amounts != null) {
    		if (amounts.containsKey(sku)) {
    			ret = amounts.get(sku);
    		}
    	}
    	
    	return ret;
    }
}
