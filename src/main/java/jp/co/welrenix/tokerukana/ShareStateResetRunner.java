/*
 * Clears the billing manager's purchase data and signature and sets its state to 2, then reports a
 * tap of -1 to the game flow.
 */
package jp.co.welrenix.tokerukana;

class ShareStateResetRunner implements Runnable {
	final MyActivity activity;

	ShareStateResetRunner(MyActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		BillingManager.getInstance().state = 2;
		BillingManager.getInstance().purchaseData = "";
		BillingManager.getInstance().signature = "";
		GameHub.getInstance().gameFlow.handleActionTap(-1);
	}
}
