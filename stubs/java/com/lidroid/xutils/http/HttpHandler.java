// Stand-in for xUtils' HttpHandler: runs one request over HttpURLConnection on its own thread and
// reports to the callback on the main looper. A body with a file goes as multipart/form-data with
// upload progress, one without as a url-encoded form.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Each request runs on a new thread of its own here, whereas xUtils runs its HttpHandler as a task
 * on an executor shared through HttpUtils, which bounds how many requests run at once.
 */
public class HttpHandler<T> extends Thread {
	private static final String BOUNDARY = "----xutils-stand-in-boundary";
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String method, url;
	private final RequestParams params;
	private final RequestCallBack<T> callback;
	private final int timeout;
	private volatile boolean cancelled;

	public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callback, int timeout) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.timeout = timeout;
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			if (params != null) {
				conn.setDoOutput(true);
				if (params.hasFile()) {
					writeMultipart(conn);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(formBody().getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			final String body = in == null ? "" : read(in);
			if (code >= 300) {
				post(null, new HttpException(code + " " + conn.getResponseMessage(), null));
			} else {
				post(body, null);
			}
		} catch (IOException e) {
			// A connection failure is reported straight away; xUtils first retries such a request
			// through its retry handler (three times by default) before calling onFailure.
			post(null, new HttpException(e.getMessage(), e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String formBody() throws IOException {
		StringBuilder body = new StringBuilder();
		for (Object[] field : params.fields) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode((String) field[0], "UTF-8")).append('=')
					.append(URLEncoder.encode((String) field[1], "UTF-8"));
		}
		return body.toString();
	}

	private void writeMultipart(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		long total = 0;
		byte[][] parts = new byte[params.fields.size()][];
		for (int i = 0; i < parts.length; i++) {
			Object[] field = params.fields.get(i);
			String disposition = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"";
			if (field[1] instanceof File) {
				disposition += "; filename=\"" + ((File) field[1]).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				total += ((File) field[1]).length() + 2;
			} else {
				disposition += "\r\n\r\n" + field[1] + "\r\n";
			}
			parts[i] = disposition.getBytes("UTF-8");
			total += parts[i].length;
		}
		byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		total += end.length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long current = 0;
		for (int i = 0; i < parts.length; i++) {
			out.write(parts[i]);
			current += parts[i].length;
			Object value = params.fields.get(i)[1];
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (cancelled) {
						in.close();
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, len);
					current += len;
					loading(total, current);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
				current += 2;
			}
		}
		out.write(end);
		out.close();
		loading(total, total);
	}

	private void loading(final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callback.onLoading(total, current, true);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@SuppressWarnings("unchecked")
	private void post(final String body, final HttpException error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					callback.onCancelled();
				} else if (error != null) {
					callback.onFailure(error, error.getMessage());
				} else {
					callback.onSuccess(new ResponseInfo<T>((T) body));
				}
			}
		});
	}
}
