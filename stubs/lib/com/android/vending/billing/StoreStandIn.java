// Stand-in for the Google Play Store's billing service (In-app Billing v3): a catalogue a run sets; a buy stays unpaid until pay() is called.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;

	/** sku -> productId, title, price, price_currency_code, description */
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();

	/** purchaseToken -> owned, unconsumed purchase */
	private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private String pendingSku;
	private String pendingPayload;
	private Purchase paid;
	private int lastOrder;

	private static final class Purchase {
		final String sku;
		final String token;
		final String data;
		final String signature;

		Purchase(String sku, String token, String data, String signature) {
			this.sku = sku;
			this.token = token;
			this.data = data;
			this.signature = signature;
		}
	}

	public StoreStandIn(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String title, String price, String currencyCode, String description) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("type", "inapp");
			o.put("title", title);
			o.put("price", price);
			o.put("price_currency_code", currencyCode);
			o.put("description", description);
			catalogue.put(sku, o);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || skus.size() > 20) {
			result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return result;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku).toString());
			}
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!catalogue.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return result;
		}
		for (Purchase p : owned.values()) {
			if (p.sku.equals(sku)) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return result;
			}
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		paid = null;
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		result.putInt("RESPONSE_CODE", RESULT_OK);
		// No Play purchase screen stands behind this intent: the buy completes only when pay() is
		// called, and the outcome is read from purchaseResultCode() and purchaseResult().
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/** The user pays for the pending buy: it becomes an owned purchase. */
	public synchronized void pay() {
		if (pendingSku == null) {
			throw new IllegalStateException("no buy is pending");
		}
		paid = own(pendingSku, pendingPayload);
		pendingSku = null;
		pendingPayload = null;
	}

	/** The activity result code that goes with purchaseResult(). */
	public synchronized int purchaseResultCode() {
		return paid != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/** The Intent the buying activity gets back: unpaid (user cancelled) unless pay() was called. */
	public synchronized Intent purchaseResult() {
		Intent data = new Intent();
		if (paid == null) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			return data;
		}
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", paid.data);
		data.putExtra("INAPP_DATA_SIGNATURE", paid.signature);
		return data;
	}

	/** Puts an owned purchase directly, as one made earlier on another run; returns its token. */
	public synchronized String putOwnedPurchase(String sku) {
		return own(sku, "").token;
	}

	private Purchase own(String sku, String developerPayload) {
		lastOrder++;
		String token = "token." + context.getPackageName() + "." + sku + "." + lastOrder + "." + System.nanoTime();
		try {
			JSONObject o = new JSONObject();
			o.put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", lastOrder));
			o.put("packageName", context.getPackageName());
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload);
			o.put("purchaseToken", token);
			String data = o.toString();
			Purchase p = new Purchase(sku, token, data, sign(data));
			owned.put(token, p);
			return p;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** No store key here: the signature is the SHA-256 digest of the data, Base64. */
	private static String sign(String data) {
		try {
			// Play signs purchase data with RSA so that the app's public key can verify it; this
			// digest fails such a check.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Purchase p : owned.values()) {
			skus.add(p.sku);
			data.add(p.data);
			signatures.add(p.signature);
		}
		// Every owned purchase comes back in one answer with no INAPP_CONTINUATION_TOKEN, while
		// Play may split a long list into pages. The type and continuationToken arguments are
		// ignored.
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
