package jp.co.welrenix.tokerukana;

/**
 * Shows a toast through ToastTask; post it to the UI thread.
 */
class ToastRunner implements Runnable {
	final String message;

	ToastRunner(String msg) {
		message = msg;
	}

	@Override
	public void run() {
		new ToastTask().execute(message);
	}
}
