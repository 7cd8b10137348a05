/*
 * Fetches details for every id in manager.items from the billing service on a background thread.
 * It fills the manager's title, price, description, currency and amount maps keyed by productId.
 * It then queues DetailsSuccessTask, or DetailsFailureTask on a non-zero response code or any
 * exception. The maps are written on this thread before either task is queued.
 */
package jp.co.welrenix.tokerukana;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrenix.core.App;

class DetailsQueryThread extends Thread {
        DetailsQueryThread(BillingManager manager) {
            this.manager = manager;
        }
        final BillingManager manager;
        @Override
        public void run() {
            try {
                // The ids are copied into an ArrayList because Bundle.putStringArrayList accepts
                // only that type.
                final ArrayList<String> list = new ArrayList<String>();
                for (final String id : manager.items) {
                    list.add(id);
                }
                final Bundle skuDetails = new Bundle();
                skuDetails.putStringArrayList("ITEM_ID_LIST", list);
                final Bundle result = manager.service.getSkuDetails(
                		3, App.getInstance().getActivity().getPackageName(),
                        "inapp", skuDetails);
                if (result.getInt("RESPONSE_CODE") == 0) {
                    final ArrayList<String> resultList = result.getStringArrayList("DETAILS_LIST");
                    for (final String data : resultList) {
                        final JSONObject json = new JSONObject(data);
                        final String id = json.getString("productId");
                        manager.titles.put(id, json.getString("title"));
                        manager.prices.put(id, json.getString("price"));
                        manager.descriptions.put(id, json.getString("description"));
                        manager.currencies.put(id, json.getString("price_currency_code"));
                        // Every non-digit is stripped from the price before parsing: "¥120" gives
                        // 120.0, but "$0.99" gives 99.0 because the point is dropped. A price with
                        // no digits makes parseDouble throw, which takes the failure path with the
                        // maps partly filled.
                        manager.amounts.put(id, Double.parseDouble(json.getString("price").replaceAll("[^0-9]+", "")));
                    }
                    ((MyActivity) App.getInstance().getActivity()).getGLSurfaceView().queueEvent(new DetailsSuccessTask(this));
                    // Returning here keeps the failure task below from also being queued.
                    return;
                }
            } catch (RemoteException e) {
            } catch (final JSONException e) {
            } catch (final Exception exp) {
            }
            ((MyActivity) App.getInstance().getActivity()).getGLSurfaceView().queueEvent(new DetailsFailureTask(this));
        }
    }
