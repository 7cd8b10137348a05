/*
 * Stores a share's title, message and link in the billing manager's purchase token, signature and
 * purchase data fields. It sets the state to 4 and then reports a tap of 1 to the game flow.
 */
package jp.co.welrenix.tokerukana;

class ShareStateSetRunner implements Runnable {
	final MyActivity activity;
	private final String title;
	private final String message;
	private final String link;

	ShareStateSetRunner(MyActivity activity, String _title, String _message, String _link) {
		this.activity = activity;
		title = _title;
		message = _message;
		link = _link;
	}

	@Override
	public void run() {
		BillingManager.getInstance().state = 4;
		BillingManager.getInstance().purchaseToken = title;
		BillingManager.getInstance().signature = message;
		BillingManager.getInstance().purchaseData = link;
		GameHub.getInstance().gameFlow.handleActionTap(1);
	}
}
