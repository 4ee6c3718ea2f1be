/*
 * Background service that runs queued downloads one at a time. Incoming items are appended to a
 * static list, and a cursor walks it forward. downloadNext starts the next item still waiting
 * (status 1). Each Downloader callback for success, failure or stop calls downloadNext again, so
 * the chain continues until the cursor passes the end and the service stops itself. Finished items
 * stay in the list, which is what DownloadManager reads.
 */
package com.talvonor.market.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.store.DataBaseManager;
import com.talvonor.market.util.CrmLog;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service implements DownloadListener {

	/** DownloadItem列表 */
	public static ArrayList<DownloadItem> mArrayListOfDownloadItems = null;

	private Downloader mDownloader = null;

	private int indexOfCurrDownloadItem = 0;
	private AppContext appContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The list and cursor start fresh each time the service is created.
		mArrayListOfDownloadItems = new ArrayList<DownloadItem>(5);
		mDownloader = new Downloader(this, this);
		CrmLog.LOG_I("service", "create");
		appContext = AppContext.getAppContext(this);
	}

	@Override
	public void onDestroy() {
		CrmLog.LOG_I("service", "destroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CrmLog.LOG_I("service", "start");
		if (null != intent) {
			if ("tencrm_download_service".equals(intent.getAction())) {
				// 从 intent 里读取 DownloadItem 对象
				DownloadItem downloadItem = (DownloadItem) intent
						.getSerializableExtra("downloadItem");

				switch (downloadItem.getAction()) {
				
				case 0:
					download(downloadItem);
					break;

				case 1:
					pause(downloadItem);
					break;

				case 2:
					resume(downloadItem);
					break;

				case 3:
					remove(downloadItem);
					break;
				}
			}
		}
		// Not sticky: after the process is killed, the service is not recreated unless new start
		// requests are pending.
		return START_NOT_STICKY;
	}

	/** 直接进行下载 */
	public void download(DownloadItem downloadItem) {

		mArrayListOfDownloadItems.add(downloadItem);

		downloadNext();
	}

	/** 暂停 */
	public void pause(DownloadItem downloadItem) {
		// 目标下载项
		for (DownloadItem tmp : mArrayListOfDownloadItems) {
			// Items are matched by package name. A waiting item is marked paused (4) so
			// downloadNext skips it. The running item is stopped instead, and Downloader.stop then
			// reports onStop, which moves on to the next item.
			if (downloadItem.getApkBean().getPackageName()
					.equals(tmp.getApkBean().getPackageName())) {

				// status 1: waiting -> 4: paused; status 0: downloading
				if (tmp.getStatus() == 1) {
					tmp.setStatus(4);
				} else if (tmp.getStatus() == 0) {
					mDownloader.stop();
				}
			}
		}
	}

	/** 继续 */
	public void resume(DownloadItem downloadItem) {
		// A new item is appended rather than reusing the old one. Its resume flag is passed to
		// FinalHttp so the existing partial file is continued.
		mArrayListOfDownloadItems.add(downloadItem);
		downloadNext();
	}

	/** 移除下载任务 */
	public void remove(DownloadItem downloadItem) {

	}

	public void downloadNext() {
		if (!mDownloader.isDownloading()) {

			// Example: with three items and the cursor at 3, nothing is left and the service
			// stops. Otherwise the cursor advances even when an item is skipped, recursing until a
			// waiting item or the end is found.
			if (indexOfCurrDownloadItem >= mArrayListOfDownloadItems.size()) {
				stopSelf();
			} else {
				DownloadItem di = mArrayListOfDownloadItems
						.get(indexOfCurrDownloadItem);

				indexOfCurrDownloadItem++;
				if (di.getStatus() == 1) {
					mDownloader.start(di);
				} else {
					downloadNext();
				}
			}
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onSuccess(File file, ApkBean apkbean) {
		CrmLog.LOG("service : ", file.getPath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		String pkgName = apkbean.getPackageName();
		// The market's own package is left out of message 11.
		if (!"com.talvonor.market".equals(pkgName)) {
			Message message = Message.obtain();
			message.what = 11;
			message.obj = pkgName;
			appContext.handleMarketMessage(message);
		}
		downloadNext();
	}

	@Override
	public void onFailure(ApkBean apkbean) {
		DataBaseManager mDataBaseManager = DataBaseManager.getInstance(this);
		mDataBaseManager.insertMsgData(apkbean);
		downloadNext();
	}

	@Override
	public void onStop() {
		downloadNext();
	}
}
