package com.talvonor.market.http;

public interface LanServerListener {
	public abstract void onLanStart();
	public abstract void onLanFailure();
	public abstract void onLanSuccess(String url);
}
