/*
 * Callback interface through which a caller receives one string result.
 */
package com.talvonor.market.listener;

public interface IResultListener {
	public void result(String result);
}
