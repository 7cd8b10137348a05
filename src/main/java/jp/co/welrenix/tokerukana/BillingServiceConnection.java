/*
 * Receives the billing service's bind callbacks and keeps BillingManager.service in step: the
 * wrapped interface on connect, and null again on disconnect.
 */
package jp.co.welrenix.tokerukana;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * 課金サービスとの接続
 */
class BillingServiceConnection implements ServiceConnection {
	final BillingManager manager;

	BillingServiceConnection(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		manager.service = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.service = null;
	}
}
