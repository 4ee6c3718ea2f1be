/*
 * Callbacks a download worker uses to report start, progress, stop, completion with the saved
 * file, and failure.
 */
package com.talvonor.market.download;

import com.talvonor.market.bean.ApkBean;

import java.io.File;

public interface DownloadListener {
	public void onStop();
	public void onStart();
	public void onLoading();
	public void onSuccess(File file, ApkBean apkbean);
	public void onFailure(ApkBean apkbean);

}
