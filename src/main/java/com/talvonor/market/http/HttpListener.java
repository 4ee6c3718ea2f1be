/*
 * Callbacks for one request's lifecycle, keyed by requestId, with result objects.
 */
package com.talvonor.market.http;

public interface HttpListener {
	
	public void onBegin(int requestId);

	public void onSuccess(int requestId, Object msg);

	public void onFailure(int requestId, Object msg);

	public void onFinish(int requestId);

}
