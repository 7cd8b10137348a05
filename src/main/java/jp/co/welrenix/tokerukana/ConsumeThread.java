/*
 * Runs one consumePurchase call on the manager's billing service off the caller's thread, passing
 * the current activity's package name and the stored sku.
 */
package jp.co.welrenix.tokerukana;

import android.os.RemoteException;

import jp.co.welrenix.core.App;

class ConsumeThread extends Thread {
        private final String sku;

        final BillingManager manager;

        ConsumeThread(BillingManager manager, String sku) {
            this.manager = manager;
            this.sku = sku;
        }
        @Override
        public void run() {
            try {
                // Nothing is reported back, either on success or when a RemoteException ends the
                // thread.
                manager.service.consumePurchase(3, App.getInstance().getActivity().getPackageName(), sku);
            } catch (final RemoteException e) {
            }
        }
    }
