/*
 * Static helpers used around the app: making folders and saving the cover images to external
 * storage, reading bitmaps from assets or bytes, formatting time, listing downloaded package files
 * and reading their icons, and probing for a LAN server. None of them keep state, except checkLan,
 * which writes its result into the AppContext it is given.
 */
package com.talvonor.market.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.talvonor.market.app.AppContext;
import com.talvonor.market.http.LanServer;
import com.talvonor.market.http.LanServerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CrmUtil {

	public static void createPath(String path) {
		// Creates all missing parent folders too; the result is not checked, so an existing folder
		// raises no error.
		new File(path).mkdirs();
	}

	public static Bitmap getImageFromAssetsFile(String fileName, Context context) {
		// The same as the (Context, String) overload with the arguments swapped.
		return getImageFromAssetsFile(context, fileName);
	}

	/**
	 * A bitmap from the app's assets, or null when it cannot be read.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// decodeStream returns null for data that is not an image, so a caller can get null
			// from that as well as from a read failure.
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			return image;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Looks for a local market box; when one answers, downloads go to it.
	 */
	public static void checkLan(final AppContext appContext) {
		// Only a success changes anything: lanHost and isLan are set together, and start or
		// failure leaves the earlier values in place.
		new LanServer().detectLanServer(new LanServerListener() {
			@Override
			public void onLanStart() {
			}

			@Override
			public void onLanFailure() {
			}

			@Override
			public void onLanSuccess(String url) {
				appContext.lanHost = url;
				appContext.isLan = true;
			}
		});
	}

	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// decodeByteArray returns null for bytes that are not an image.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Saves the splash cover background. */
	public static void saveFile(Bitmap bitmap) throws IOException {
		savePng(bitmap, Constants.IMAGE_CACHAE);
	}

	/** Saves the splash cover logo. */
	public static void saveFile2(Bitmap bitmap) throws IOException {
		savePng(bitmap, Constants.IMAGE_CACHAE2);
	}

	private static void savePng(Bitmap bitmap, String path) throws IOException {
		// ROOT_PATH is made first because both cover files sit directly in it.
		createPath(Constants.ROOT_PATH);
		FileOutputStream out = new FileOutputStream(path);
		try {
			// The quality of 100 makes no difference for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * A time in seconds since the epoch as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(long seconds) {
		// seconds is a long, so multiplying by 1000 cannot overflow for real times. Each call
		// builds a new formatter in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * Names, without ".apk", of the finished package files in a folder.
	 */
	public static List<String> getDownedApkName(String path) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".apk")) {
					// Drops the last four characters, ".apk", so "game.apk" gives "game". Other
					// files are skipped, and a missing or unreadable folder gives an empty list
					// because listFiles then returns null.
					names.add(file.getName().substring(0, file.getName().length() - 4));
				}
			}
		}
		return names;
	}

	/**
	 * The icon a package file carries, or null when it gives none.
	 */
	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Pointing both source paths at the archive lets loadIcon read resources from the
		// uninstalled file instead of looking for an installed package.
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		// An icon id of 0 means the package declares no icon, so null is returned instead of a
		// default.
		return appInfo.icon == 0 ? null : appInfo.loadIcon(pm);
	}
}
