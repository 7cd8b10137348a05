/*
 * After a failed login, returns to scene 0 of the game flow; SessionStatusCallback queues it on
 * the GL view.
 */
package jp.co.welrenix.tokerukana;

class LoginFailedRunnable implements Runnable {
	final SessionStatusCallback sessionCallback;
	LoginFailedRunnable(SessionStatusCallback ssc) {
		sessionCallback = ssc;
	}
	@Override
	public void run() {		
		GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 0);
	}
	
}
