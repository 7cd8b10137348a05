/*
 * Queued by DetailsQueryThread after the detail maps are filled: it sets the manager's state to 4
 * and only then calls handleActionTap(-1).
 */
package jp.co.welrenix.tokerukana;

class DetailsSuccessTask implements Runnable {
        final DetailsQueryThread detailsThread;

        DetailsSuccessTask(DetailsQueryThread detailsThread) {
            this.detailsThread = detailsThread;
        }
        @Override
        public void run() {
            detailsThread.manager.state = 4;
            GameFlowState.handleActionTap(-1);
        }
    }
