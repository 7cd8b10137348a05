/*
 * Performs one form-encoded HTTP POST on its own thread and hands the result to the
 * GLSurfaceView's render thread. A 200 response whose body parses as JSON is queued as a
 * ResponseRunnable. Any other status, or a caught I/O, parse or JSON error, queues an
 * ErrorRunnable instead, so handlers and callbacks run only on the render thread.
 */
package jp.co.welrenix.tokerukana.api;

import android.net.ParseException;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class RequestThread extends Thread {
	private final String url;
	private final List params;
	private final ResponseHandler handler;
	private final GLSurfaceView view;

	RequestThread(String url, List params,GLSurfaceView view, ResponseHandler handler) {
		this.url = url;
		this.params = params;
		this.view = view;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Each request gets a new client whose connect and read timeouts are 5 seconds, set by
		// ResponseHandler.
		DefaultHttpClient httpClient = ResponseHandler.createHttpClient();

		try {

			// リクエストURL設定
			HttpPost httpPost = ResponseHandler.createPost(url);
			// リクエストパラメータ設定
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			// リクエスト送信
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);

			// ステータスコードが200(成功)の場合のみレスポンスを処理する
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String response = EntityUtils.toString(httpResponse.getEntity());
				

				JSONObject json = new JSONObject(response);

				// Releases the entity after its body has been read into a string and parsed.
				httpResponse.getEntity().consumeContent();
				
				view.queueEvent(new ResponseRunnable(this,handler,json));
				return; // 成功時はエラー通知をしない
			}
		} catch (IOException e) {
		} catch (ParseException e) {
		} catch (JSONException e) {
		}
		// Reached on any non-200 status or caught exception; the failure is reported once, on the GL thread.
		view.queueEvent(new ErrorRunnable(this, handler));
	}
}
