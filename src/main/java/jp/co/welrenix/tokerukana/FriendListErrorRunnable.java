package jp.co.welrenix.tokerukana;

class FriendListErrorRunnable implements Runnable {
	final FriendListCallback callback;

	FriendListErrorRunnable(FriendListCallback callback) {
		this.callback = callback;
	}

	/**
	 * This does nothing, so a failed request leaves saveState as it was.
	 */
	@Override
	public void run() {
		
	}
}
