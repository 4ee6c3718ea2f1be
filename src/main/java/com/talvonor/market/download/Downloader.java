/*
 * Runs one download at a time with FinalHttp and receives its callbacks as an AjaxCallBack. start
 * picks the URL (the LAN host plus the bean's local path, or the bean's download URL) and writes
 * to the bean's apkPath. Progress is posted to AppContext.apkHandler. Completion, failure or stop
 * update the item's status and are forwarded to the DownloadListener. DownloadService checks the
 * downloading flag before starting another item.
 */
package com.talvonor.market.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmLog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class Downloader extends AjaxCallBack<File> {

	private FinalHttp mFinalHttp = null;

	private HttpHandler<File> mHttpHandler = null;

	private DownloadListener mDownloadListener = null;

	private DownloadItem mDownloadItem = null;

	private boolean downloading = false;
	private AppContext appContext;
	String downUrl;

	public Downloader(DownloadListener downloadListener, Context context) {
		mFinalHttp = new FinalHttp();
		this.mDownloadListener = downloadListener;
		appContext = AppContext.getAppContext(context);
		// Enables onLoading progress callbacks in the AjaxCallBack base, with 100 as the rate.
		progress(true, 100);
	}

	public void start(DownloadItem downloadItem) {
		mDownloadItem = downloadItem;
		// status 0: downloading
		mDownloadItem.setStatus(0);
		ApkBean apkBean = mDownloadItem.getApkBean();
		if (appContext.isLan) {
			downUrl = appContext.lanHost + apkBean.getLocal();
			CrmLog.LOG("islan", downUrl);
		} else {
			downUrl = apkBean.getDownUrl();
			CrmLog.LOG("islan", downUrl+":"+apkBean.getApkPath()+":"+downloadItem.isResume());
		}
		downloading = true;
		mHttpHandler = mFinalHttp.download(downUrl, apkBean.getApkPath(),
				downloadItem.isResume(), this);

	}

	public void stop() {
		mHttpHandler.stop();
		// status 4: paused
		mDownloadItem.setStatus(4);
		downloading = false;
		mDownloadListener.onStop();
	}

	@Override
	public void onStart() {
		downloading = true;
		CrmLog.LOG("islan", downloading + "");
	}

	@Override
	public void onLoading(long count, long current) {
		// Percentage from bytes received, e.g. 500 of 2000 gives 25.
		int progress = (int) (current * 100f / count);
		CrmLog.LOG("islan", progress + "");
		Bundle mProcessBundle = new Bundle();
		mProcessBundle.putSerializable("downloadItem",
				mDownloadItem);
		Message message = new Message();
		message.setData(mProcessBundle);

		AppContext.apkHandler.sendMessage(message);
		mDownloadItem.setProgress(progress);

	}

	@Override
	public void onSuccess(File t) {
		// status 2: finished
		mDownloadItem.setStatus(2);
		File apkFile = new File(Constants.SOFT_PATH + File.separator
				+ fileNameOf(mDownloadItem.getApkBean().getApkName()) + ".apk");
		// Renames the .apk.crm file to <name>.apk in SOFT_PATH, and the listener receives that new
		// path.
		t.renameTo(apkFile);
		downloading = false;
		mDownloadListener.onSuccess(apkFile, mDownloadItem.getApkBean());
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		CrmLog.LOG("islan", "faliure" + strMsg);
		// A LAN failure switches LAN mode off in the shared AppContext and retries from the bean's
		// download URL. Because isLan is now false, a second failure is reported normally.
		if (appContext.isLan) {
			CrmLog.LOG("islan", appContext.isLan + "");
			appContext.isLan = false;
			start(mDownloadItem);
		} else {
			// status 3: failed
			mDownloadItem.setStatus(3);
			downloading = false;
			mDownloadListener.onFailure(mDownloadItem.getApkBean());
		}
	}

	public boolean isDownloading() {
		return downloading;
	}

	private static String fileNameOf(String name) {
		return name == null ? null : new File(name).getName();
	}

}
