/*
 * Wraps the update url in an ApkBean whose package and file names are both the market's own
 * package, then hands it to the DownloadManager singleton. checkUpdateInfo compares no versions
 * itself; it starts the download.
 */
package com.talvonor.market.util;

import android.content.Context;

import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.download.DownloadManager;

/**
 * Fetches the market's new version from the o_update file url. The download service opens the
 * installer on the file and, for the market's own package, reports no install.
 */
public class UpdateManager {

	private Context mContext;
	private String apkUrl;

	public UpdateManager(Context context, String url) {
		mContext = context;
		apkUrl = url;
	}

	public void checkUpdateInfo() {
		ApkBean apkBean = new ApkBean();
		apkBean.setPackageName("com.talvonor.market");
		apkBean.setApkName("com.talvonor.market");
		apkBean.setDownUrl(apkUrl);
		DownloadManager.getInstances(mContext).download(apkBean);
	}
}
