/*
 * Downloads one APK by package name on a worker thread with plain HttpURLConnection, writing it to
 * SOFT_PATH/<pkg>.crm. The thread posts progress and end events to a Handler. On the end event the
 * handler renames the file to .apk, sends message 11 with the package name to AppContext and opens
 * the package installer on it. The thread and the handler share the saved-file fields.
 */
package com.talvonor.market.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HomeApkDownload {

	private Context mContext;
	private int progress;
	private Thread downLoadThread;
	private boolean interceptFlag = false;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private String apkUrl;
	private String pkgName;
	private String saveFileName;
	File apkFile;
	private AppContext appContext;

	public HomeApkDownload(Context context, String url,String pkgName) {
		mContext = context;
		apkUrl = url;
		this.pkgName = pkgName;
		saveFileName = Constants.SOFT_PATH + File.separator
				+ fileNameOf(this.pkgName) + ".crm";
		appContext = AppContext.getAppContext(context);
	}

	public void downloadApk() {
		// Each call starts a new thread that works on the same fields.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private Runnable mdownApkRunnable = new Runnable() {

		@SuppressWarnings("resource")
		@Override
		public void run() {

			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(Constants.SOFT_PATH);
				// mkdir creates only the last folder, so SOFT_PATH's parent must already exist.
				if (!file.exists()) {
					file.mkdir();
				}
				apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// Percentage of the reported content length, e.g. 1024 of 4096 bytes gives 25.
					// An update is posted for every read of up to 1024 bytes.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// The end message is sent once read returns no more data, and the loop then
					// exits without writing.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);

				fos.close();
				is.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Built with the constructing thread's Looper, so HomeApkDownload must be created on a thread
	 * that has one, such as the main thread. The messages are then handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				CrmLog.LOG(mContext, "progress : " + progress);
				break;
			case DOWN_OVER:
				Message message = Message.obtain();
				message.what = 11;
				message.obj = pkgName;
				File newpath = new File(Constants.SOFT_PATH+File.separator+fileNameOf(pkgName)+".apk");
				apkFile.renameTo(newpath);
				// saveFileName is updated so installApk looks for the renamed file.
				saveFileName = Constants.SOFT_PATH+File.separator+fileNameOf(pkgName)+".apk";
				appContext.handleMarketMessage(message);
				installApk();
				break;
			default:
				break;
			}
		};
	};

	private static String fileNameOf(String name) {
		return name == null ? null : new File(name).getName();
	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
