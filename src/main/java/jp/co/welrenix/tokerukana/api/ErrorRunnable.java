/*
 * Queued by RequestThread after a failed request, it runs on the GL thread and passes -1 to the
 * handler's callback.
 */
package jp.co.welrenix.tokerukana.api;

class ErrorRunnable implements Runnable {
        final RequestThread thread;
        private final ResponseHandler handler;

        ErrorRunnable(RequestThread thread, ResponseHandler handler) {
                this.thread = thread;
                this.handler = handler;
        }

        @Override
        public void run() {
        	handler.callback.calculate( -1 );
        }
}
