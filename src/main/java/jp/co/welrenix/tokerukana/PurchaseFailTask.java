/*
 * Runs on the GL thread after a failed purchase query: it resets billing state to 0 and reports -1
 * to GameFlowState.
 */
package jp.co.welrenix.tokerukana;

class PurchaseFailTask implements Runnable {
	final PurchaseQueryThread owner;

	PurchaseFailTask(PurchaseQueryThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.manager.state = 0;
		
		GameFlowState.handleActionTap(-1);
	}
}
