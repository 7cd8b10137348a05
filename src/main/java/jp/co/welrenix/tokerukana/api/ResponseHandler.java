/*
 * Base for the reply handlers: send starts one RequestThread per call, and the reply later reaches
 * the subclass's handle on the GL thread, where callback.calculate gets 1 or -1.
 */
package jp.co.welrenix.tokerukana.api;

import android.opengl.GLSurfaceView;

import java.util.List;

import jp.co.welrenix.tokerukana.BillingBase;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {
	/**
	 * POSTリクエストを生成する
	 * 
	 * @param : url
	 * @return : HttpPostの形
	 */
	public static HttpPost createPost(String url) {
		return new HttpPost(url);
	}

	/**
	 * HttpClientを生成する 接続・読み込みのタイムアウトは5秒
	 * 
	 * @param : -
	 * @return : HttpClientの形
	 */
	static DefaultHttpClient createHttpClient() {
		final BasicHttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 5000);
		HttpConnectionParams.setSoTimeout(myParams, 5000);
		DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

		return httpClient;
	}

	// ------------------------------------------------- ここから本編

	public BillingBase callback;

	/**
	 * Set callback before calling, because delivering the result uses it. Each call starts its own
	 * thread, so requests sent at the same time may finish in any order.
	 */
	public static void send(ResponseHandler handler,String url,List<NameValuePair> params,GLSurfaceView view)
	{
		RequestThread request = new RequestThread(url, params,view, handler);
		request.start();
	}

	/**
	 * Return a positive value for success; zero, a negative value or a thrown JSONException are
	 * all reported as -1.
	 */
	abstract int handle(JSONObject json) throws JSONException;
}
