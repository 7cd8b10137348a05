/*
 * Runs on the GL thread with a parsed reply. A nonzero finish state pushes a scene and skips both
 * handler and callback; otherwise handle's result becomes callback 1 or -1.
 */
package jp.co.welrenix.tokerukana.api;

import org.json.JSONObject;

class ResponseRunnable implements Runnable {
	final RequestThread thread;
	private final ResponseHandler handler;
	private final JSONObject json;

	ResponseRunnable(RequestThread thread, ResponseHandler handler, JSONObject json) {
		this.thread = thread;
		this.handler = handler;
		this.json = json;
	}

	@Override
	public void run() {
		if( jp.co.welrenix.tokerukana.GameHub.getInstance().getFinishState() != 0 ){
			// 終了状態なら画面を切り替える
			jp.co.welrenix.tokerukana.GameHub.getInstance().pushScene( 0, jp.co.welrenix.tokerukana.GameHub.getInstance().gameFlow , 2 );
		}else{
			try {
				// JSONを仕事先に渡して処理する
				
				int r = handler.handle(json);
				if (r > 0) {
					handler.callback.calculate( 1 );
				} else {
					handler.callback.calculate( -1 );
				}
			} catch (Exception e) {
				handler.callback.calculate( -1 );
			}			
		}
	}
}
