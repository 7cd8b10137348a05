/*
 * Queued by PurchaseThread whenever a purchase cannot be launched: it sets the manager's state to
 * 0 and only then calls handleActionTap(-1).
 */
package jp.co.welrenix.tokerukana;

class PurchaseResetTask implements Runnable {
        final PurchaseThread buyThread;

        PurchaseResetTask(PurchaseThread buyThread) {
            this.buyThread = buyThread;
        }
        @Override
        public void run() {
            buyThread.manager.state = 0;
            GameFlowState.handleActionTap(-1);
        }
    }
