/*
 * Queued by DetailsQueryThread when the query fails: it sets the manager's state to 0 and only
 * then calls handleActionTap(-1).
 */
package jp.co.welrenix.tokerukana;

class DetailsFailureTask implements Runnable {
        final DetailsQueryThread detailsThread;

        DetailsFailureTask(DetailsQueryThread detailsThread) {
            this.detailsThread = detailsThread;
        }
        @Override
        public void run() {
            detailsThread.manager.state = 0;
            GameFlowState.handleActionTap(-1);
        }
    }
