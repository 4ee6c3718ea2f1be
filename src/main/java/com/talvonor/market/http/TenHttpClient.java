/*
 * Static helpers that route GET and POST requests through one shared AsyncHttpClient, passing
 * results to the caller's handler. Every helper sets a 30-second timeout on that shared client
 * after issuing its request.
 */
package com.talvonor.market.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonor.market.bean.HttpResultBean;

import java.net.URI;
import java.net.URISyntaxException;

public class TenHttpClient {

	/**
	 * Shared by all callers, so settings and connections apply across every request.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	public HttpResultBean httpResultBean;

	/**
	 * get请求
	 * @param url get地址
	 * @param responseHandler 回调方法
	 */
	public static void HttpGet(String url, AsyncHttpResponseHandler responseHandler) {
		httpClient.get(url, responseHandler);
		httpClient.setTimeout(30*1000);
	}
	/**
	 * get请求
	 * @param url get地址
	 * @param responseHandler 回调方法
	 */
	public static void HttpGet(String url, BinaryHttpResponseHandler responseHandler) {
		httpClient.get(url, responseHandler);
		httpClient.setTimeout(30*1000);
	}	
    /**
     * get请求
     * 
     * @param url get地址
     * @param requestParams 请求参数
     * @param responseHandler 回调方法
     */
    public static void HttpGet(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {

		try {
			// Passing url as the scheme-specific part percent-encodes non-ASCII and illegal
			// characters; if parsing fails, nothing is sent and the handler is never called.
			String urlString = new URI(null, url, null).toASCIIString();// 将中文等特殊字符转码
			httpClient.get(urlString, requestParams, responseHandler);
			httpClient.setTimeout(30*1000);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Post请求
	 * @param params 请求参数
	 * @param responseHandler 回调方法
	 */
	public static void HttpPost(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Posts to a fixed API endpoint; use the overload below for other hosts.
		httpClient.post("http://market.example:9000/api.php",params, responseHandler);
		httpClient.setTimeout(30*1000);
	}	
    /**
     * Post请求
     * 
     * @param url post地址
     * @param params 请求参数
     * @param responseHandler 回调方法
     */
	public static void HttpPost(String url,RequestParams params, AsyncHttpResponseHandler responseHandler) {
		httpClient.post(url,params, responseHandler);
		httpClient.setTimeout(30*1000);
	}
	
	public static void ShutDowns() {
		// Only closes expired pooled connections; the client stays usable.
		httpClient.getHttpClient().getConnectionManager().closeExpiredConnections();
	}
}
