/*
 * Asks the billing service for a buy intent for one sku and launches it from the current activity
 * with request code 1001. The purchase result therefore returns to that activity's result handling
 * under that code. If the launch fails, the thread queues PurchaseResetTask. A null intent also
 * triggers restorePurchases with the stored callback before the reset task is queued.
 */
package jp.co.welrenix.tokerukana;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import jp.co.welrenix.core.App;

class PurchaseThread extends Thread {
        private final String sku;
        
        final BillingManager manager;
        private final BillingBase callback;

        PurchaseThread(BillingManager manager, String sku, BillingBase callback) {
            this.manager = manager;
            this.sku = sku;
            this.callback = callback;
        }
        @Override
        public void run() {
            try {
                final Bundle result = manager.service.getBuyIntent(
                        3, App.getInstance().getActivity().getPackageName(),
                        sku, "inapp", "");
                final PendingIntent pendingIntent = (PendingIntent) result
                        .getParcelable("BUY_INTENT");
                ((MyActivity) App.getInstance().getActivity()).startIntentSenderForResult(
                        pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                // A successful launch skips the reset task, and the outcome arrives later through
                // the activity.
                return;
            } catch (final RemoteException e) {
            } catch (final IntentSender.SendIntentException e) {
            } catch (final NullPointerException e) {
                // A null result or a missing BUY_INTENT leaves pendingIntent null, so
                // getIntentSender throws and execution lands here. Purchases are restored before
                // the reset task below is queued.
                manager.restorePurchases(callback);
            }
            ((MyActivity) App.getInstance().getActivity()).getGLSurfaceView().queueEvent(new PurchaseResetTask(this));
        }
    }
