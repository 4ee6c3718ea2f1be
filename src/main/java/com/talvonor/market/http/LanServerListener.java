/*
 * Receives the LAN discovery outcome: start, failure, or the verified server URL.
 */
package com.talvonor.market.http;

public interface LanServerListener {
	public void onLanStart();
	public void onLanFailure();
	public void onLanSuccess(String url);
}
