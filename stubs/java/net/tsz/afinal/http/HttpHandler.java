/*
 * Downloads one url into a file on a background thread, and reports the start, throttled progress
 * and the result through the callback on the main thread. doInBackground returns the file, an int
 * array holding an unexpected HTTP status, or the IOException, and onPostExecute turns each into
 * onSuccess or onFailure.
 */
package net.tsz.afinal.http;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.core.AsyncTask;

/**
 * Stand-in for afinal's HttpHandler, which is not served: downloads one url into a file, going on
 * from the end of a partial file when asked to resume. stop() ends it without a callback. A server
 * that stops answering for the timeout fails the download.
 */
public class HttpHandler<T> extends AsyncTask<Object, Object, Object> {

	private static final int TIMEOUT = 10 * 1000;

	private final String url;
	private final File file;
	private final boolean resume;
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;

	public HttpHandler(String url, String target, boolean resume, AjaxCallBack<T> callBack) {
		this.url = url;
		this.file = new File(target);
		this.resume = resume;
		this.callBack = callBack;
	}

	public void stop() {
		stopped = true;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			long done = resume && file.exists() ? file.length() : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return new int[] { code };
			}
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			long count = done + conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				for (int n; !stopped && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (callBack.isProgress() && SystemClock.uptimeMillis() - last >= callBack.getRate()) {
						last = SystemClock.uptimeMillis();
						publishProgress(count, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!stopped) {
				publishProgress(count, done);
			}
			return file;
		} catch (IOException e) {
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (values.length == 0) {
			callBack.onStart();
		} else if (!stopped) {
			callBack.onLoading((Long) values[0], (Long) values[1]);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (stopped) {
			return;
		}
		if (result instanceof File) {
			callBack.onSuccess((T) result);
		} else if (result instanceof int[]) {
			callBack.onFailure(null, ((int[]) result)[0], "HTTP " + ((int[]) result)[0]);
		} else {
			callBack.onFailure((Throwable) result, 0, ((Throwable) result).getMessage());
		}
	}
}
