/*
 * Front end for APK downloads. Each public call wraps an ApkBean in a fresh DownloadItem with an
 * action code and sends it to DownloadService through startService; there, codes 0 to 3 pick
 * download, pause, resume or remove. One instance is kept for the process, bound to the context
 * from the first call. The queue lives in the service's static list, which this class only reads.
 */
package com.talvonor.market.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmUtil;

import java.io.File;
import java.util.List;

public class DownloadManager {

	private static DownloadManager mDownloadManager = null;

	private Context mContext = null;

	private static final String NAME_OF_DOWNLOAD_SERVICE = DownloadService.class.getName();

	private DownloadManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Contexts passed after the first call are ignored. The download folder is created on every
	 * call, so it exists before any path is built.
	 */
	public static DownloadManager getInstances(Context context) {

		if (null == mDownloadManager) {

			mDownloadManager = new DownloadManager(context);

		}

		CrmUtil.createPath(Constants.SOFT_PATH);
		return mDownloadManager;
	}

	
	public void download(ApkBean apkBean) {
		// The partial file is named <name>.apk.crm inside SOFT_PATH; Downloader renames it to .apk
		// when it completes.
		apkBean.setApkPath(Constants.SOFT_PATH + File.separator
				+ fileNameOf(apkBean.getApkName()) + ".apk.crm");

		DownloadItem downloadItem = createDownloadItem(apkBean);
		// action 0: download, status 1: waiting
		downloadItem.setAction(0);
		downloadItem.setStatus(1);
		sendToDownloadService(downloadItem);
	}

	public void pause(ApkBean apkBean) {
		DownloadItem downloadItem = createDownloadItem(apkBean);
		downloadItem.setAction(1);
		sendToDownloadService(downloadItem);
	}

	public void resume(ApkBean apkBean) {
		DownloadItem downloadItem = createDownloadItem(apkBean);
		// action 2: resume, status 1: waiting
		downloadItem.setAction(2);
		downloadItem.setStatus(1);
		downloadItem.setResume(true);
		sendToDownloadService(downloadItem);
	}

	public void remove(ApkBean apkBean) {
		DownloadItem downloadItem = createDownloadItem(apkBean);
		downloadItem.setAction(3);
		sendToDownloadService(downloadItem);
	}

	public void sendToDownloadService(DownloadItem downloadItem) {
		Intent serviceIntent = new Intent(mContext, DownloadService.class);
		serviceIntent.setAction("tencrm_download_service");
		serviceIntent.putExtra("downloadItem", downloadItem);
		mContext.startService(serviceIntent);
	}

	/**
	 * Keeps only the last path part, so "a/b/Foo" gives "Foo" and the file stays directly in
	 * SOFT_PATH.
	 */
	private static String fileNameOf(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
	 * The bean is attached before setProgress, which writes the percentage into it.
	 */
	private DownloadItem createDownloadItem(ApkBean apkBean) {
		DownloadItem downloadItem = new DownloadItem();
		downloadItem.setApkBean(apkBean);
		downloadItem.setProgress(0);
		return downloadItem;
	}

	/**
	 * 判断下载服务是否已经开启
	 * 
	 * @return
	 */
	public boolean isDownloadServiceRunning() {

		// Scans every running service for DownloadService's class name.
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(
					NAME_OF_DOWNLOAD_SERVICE)) {
				return true;
			}
		}
		return false;
	}

	public List<DownloadItem> getArrayListOfDownloadItems() {
		return DownloadService.mArrayListOfDownloadItems;
	}
}
