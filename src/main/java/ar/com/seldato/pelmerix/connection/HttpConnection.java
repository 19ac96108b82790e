/*
 * Performs an HTTP GET or form POST on a new thread and reports each stage through the handler.
 * post encodes the form into the body field before the thread starts, and run sends a body only
 * when that field is set. A status of 400 or more is turned into a failure, and the whole response
 * is buffered in memory before it is delivered.
 */
package ar.com.seldato.pelmerix.connection;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one request on its own thread and answers through the handler: what 0 when it starts, 2
 * with the body as a String, or 1 with the Exception.
 */
public class HttpConnection implements Runnable {

	/**
	 * The Message what values. The handler tells them apart and reads obj as the body String or as
	 * the Exception.
	 */
	static final int LOADING = 0;
	static final int FAILED = 1;
	static final int SUCCEEDED = 2;

	private Handler handler;
	private String url;
	private String body;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Sends the parameters form-encoded, in UTF-8.
	 */
	public void post(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// For ("q", "a b") and ("x", null) the body becomes "q=a+b&x=": pairs are joined
				// by '&' and a null value is sent as empty.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// An encoding failure is reported from the calling thread, before any thread starts or
			// LOADING is sent.
			handler.sendMessage(Message.obtain(handler, FAILED, e));
			return;
		}
		this.body = form.toString();
		start(url);
	}

	public void get(String url) {
		start(url);
	}

	private void start(String url) {
		this.url = url;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Sent from the worker thread; the handler delivers it on its own looper.
		handler.sendMessage(Message.obtain(handler, LOADING));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Error statuses are thrown here so they arrive as FAILED, like network errors, with
			// the status in the message.
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				response.write(buffer, 0, count);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			handler.sendMessage(Message.obtain(handler, SUCCEEDED, response.toString("UTF-8")));
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, FAILED, e));
		}
	}
}
