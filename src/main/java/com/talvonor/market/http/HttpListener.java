package com.talvonor.market.http;

public interface HttpListener {
	
	public abstract void onBegin(int requestId);

	public abstract void onSuccess(int requestId, Object msg);

	public abstract void onFailure(int requestId, Object msg);

	public abstract void onFinish(int requestId);

}
