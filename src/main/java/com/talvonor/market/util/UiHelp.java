/*
 * Groups Android UI helpers for the market: a non-cancelable progress dialog, a two-button prompt,
 * launching an installed app or else installing or downloading its APK, a notification that opens
 * the Loading screen, and toasts. The negative button of the prompt finishes the Activity. Every
 * method except addNotificaction is static; that one stores the NotificationManager it looks up in
 * an instance field. The APK handling works under Constants.SOFT_PATH, using pkgName.apk for a
 * finished file and pkgName.crm as an in-progress marker.
 */
package com.talvonor.market.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talvonor.market.R;
import com.talvonor.market.download.HomeApkDownload;
import com.talvonor.market.ui.Loading;

import java.io.File;
import java.io.IOException;

public class UiHelp {
	/**
	 * Set on each addNotificaction call from the Context passed in; no other method reads it.
	 */
	private NotificationManager notificationManager;

	public static Dialog progressDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null);
		Dialog loadingDialog = new Dialog(context);
		// Back press will not dismiss this dialog, so the caller must dismiss it itself.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	public static void dialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("\u60a8\u6b63\u5904\u4e8e3G\u7f51\u7edc\u72b6\u6001,\u9009\u62e9\u201c\u4e0b\u8f7d\u201d\u4f1a\u4ea7\u751f\u6d41\u91cf,\u662f\u5426\u7ee7\u7eed?");
		builder.setPositiveButton("\u662f",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("\u5426",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The negative choice ends the Activity that showed the prompt.
						context.finish();
					}
				});
		builder.create().show();
	}

	public static void openSoftware(Context context, String pkgName)
			throws PackageManager.NameNotFoundException {
		PackageManager packagemanager = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launchable activity, which leads to the toast branch.
		Intent intent = packagemanager.getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			// NEW_TASK is required because the Context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			String message = "\u7a0b\u5e8f\u542f\u52a8\u4e0d\u4e86";
			Toast.makeText(context, message, 200).show();
		}
	}

	/**
	 * Launches the package if installed; otherwise installs the downloaded
	 * APK, or starts downloading it from url.
	 */
	public static void openSoftware(Context context, String pkgName,
			String url) throws PackageManager.NameNotFoundException {
		CrmLog.LOG(context, "apkName : " + pkgName);
		PackageManager packagemanager = context.getPackageManager();
		Intent intent = packagemanager.getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (CrmUtil.IsCanUseSdCard()) {
			File file = new File(Constants.SOFT_PATH + File.separator + pkgName + ".apk");
			// pkgName becomes part of a file name, so the resolved path is checked before any file
			// is looked at.
			if (!isInSoftPath(file)) {
				String message = "\u7a0b\u5e8f\u542f\u52a8\u4e0d\u4e86";
				Toast.makeText(context, message, 200).show();
				return;
			}
			if (file.exists()) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setDataAndType(
						Uri.fromFile(new File(Constants.SOFT_PATH + File.separator + pkgName + ".apk")),
						"application/vnd.android.package-archive");
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			} else {
				// A ".crm" file marks a download that is still in progress
				File existfile = new File(Constants.SOFT_PATH + File.separator + pkgName + ".crm");
				if (existfile.exists()) {
					String message = "\u7a0b\u5e8f\u6b63\u5728\u4e0b\u8f7d\u4e2d...";
					Toast.makeText(context, message, 200).show();
				} else if (url != null
						&& NetWorkConnect.getConnectedType(context) != -1) {
					// A download starts only when url is non-null and getConnectedType does not
					// return -1; otherwise the last branch's toast is shown.
					HomeApkDownload homeApkDownload = new HomeApkDownload(
							context, url, pkgName);
					homeApkDownload.downloadApk();
					String message = "\u7a0b\u5e8f\u6b63\u5728\u4e0b\u8f7d\u4e2d...";
					Toast.makeText(context, message, 200).show();
				} else {
					String message = "\u7f51\u7edc\u4e0d\u7ed9\u529b!";
					Toast.makeText(context, message, 200).show();
				}
			}
		} else {
			Toast.makeText(context, "\u50a8\u5b58\u5361\u4e0d\u53ef\u7528!",
					200).show();
		}
	}

	private static boolean isInSoftPath(File file) {
		try {
			// Canonical paths resolve "..", "." and symbolic links, and the appended separator
			// stops a sibling such as /a/softer from matching base /a/soft. For example, with base
			// /a/soft, a pkgName of ../x resolves to /a/x.apk and is rejected. An IOException also
			// counts as outside.
			String base = new File(Constants.SOFT_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void addNotificaction(String title, String msg, Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = title;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setClass(context, Loading.class);
		// Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		// recoverBuilder carries over the icon, ticker, sound default and stream type set on the
		// bare Notification above, then adds the title, text and tap intent.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(msg).setContentIntent(pendingIntent).build();
		// Assigning flags replaces whatever flags the build set, leaving only FLAG_AUTO_CANCEL, so
		// a tap removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Every call uses id 1, so a new notification replaces the previous one instead of adding
		// another.
		notificationManager.notify(1, notification);
	}

	public static void toast(Context context) {
		Toast.makeText(
				context,
				"\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u5148\u68c0\u67e5\u7f51\u7edc\u518d\u63d0\u4ea4!",
				Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		// Null or empty text shows no toast at all.
		if (text != null && !"".equals(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

}
