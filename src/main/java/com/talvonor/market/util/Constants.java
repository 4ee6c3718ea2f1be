/*
 * Builds every path under one talvonor folder on external storage. The paths are resolved once,
 * when the class loads, so a storage directory that changes later is not picked up.
 */
package com.talvonor.market.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders and files of the market on the SD card.
 */
public class Constants {

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "talvonor";
	/** Cover background shown on the splash screen, saved by CrmUtil.saveFile. */
	public static final String IMAGE_CACHAE = ROOT_PATH + File.separator + "cover_bg.png";
	/** Cover logo shown on the splash screen, saved by CrmUtil.saveFile2. */
	public static final String IMAGE_CACHAE2 = ROOT_PATH + File.separator + "cover_logo.png";
	public static final String IMAGE_CACHAE_PATH = ROOT_PATH + File.separator + "imagecache";
	public static final String SOFT_PATH = ROOT_PATH + File.separator + "soft";
	public static final String GAME_PATH = ROOT_PATH + File.separator + "game";
}
