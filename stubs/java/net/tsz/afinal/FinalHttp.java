package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Stand-in for afinal's FinalHttp, which is not served: downloads run beside each other on the
 * platform's thread pool.
 */
public class FinalHttp {

	public HttpHandler<File> download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, callBack);
		handler.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		return handler;
	}
}
