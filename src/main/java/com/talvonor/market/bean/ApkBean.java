/*
 * Serializable record for one app entry: ids, name, package name, version string and code, icon
 * and download URLs, sizes, status, progress text and list position, each with a get/set pair. The
 * public string constants are key names, such as "pkn" for the package name, that other code can
 * use to map fields to and from key-value data. The int FLAG constants are the allowed values of
 * apkstatus. No setter validates or converts, so numeric-looking values such as versionCode and
 * downCount stay strings.
 */
package com.talvonor.market.bean;

import java.io.Serializable;

public class ApkBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while fields stay
	 * compatible; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 5347148947149429970L;

	/**
	 * Nothing in this class reads these keys; they only name fields for callers.
	 */
	public static final String ID = "id";
	public static final String APK_ID = "apk_id";// 应用ID
	public static final String APK_NAME = "name";// 应用名称
	public static final String APK_PACKAGE_NAME = "pkn";// APK包名
	public static final String APK_VERSION = "version";// APK版本
	public static final String APK_VERSION_CODE = "vcode";// APK版本code
	public static final String APK_ICON_URL = "icon";// 图标
	public static final String APK_SIZE = "size";// 软件大小
	public static final String APK_REAL_SIZE = "realSize";// 应用大小
	public static final String APK_DOWN_URL = "downurl";// 下载地址
	public static final String APK_TAG = "tag";
	public static final String APK_ITEM_POSITION = "itemPosition";// 当前项的位置
	public static final String APK_CONDITION = "apkCondition";// 当前条件
	public static final String APK_SEQUENCE = "sequence";// 序号
	public static final String APK_LOCAL = "local";// 当前tab位置
	public static final String APK_DOWN_COUNT = "downCount"; // 下载次数;
	
	/**
	 * Kept as text, so counting or sorting by it needs parsing first.
	 */
	private String downCount;
	private String local;// 状态
	private long realSize;// 应用大小
	/**
	 * An int holds at most 2147483647, about 2 GB, while realSize is a long with no such limit.
	 */
	private int size;// APK大小
	/**
	 * Its values are the FLAG constants below, from FLAG_UNKNOWN (0) to FLAG_NORMAL (3).
	 */
	public static final String APK_STATUS = "apkstatus"; //软件状态：0-未知1-不支持2-不同签名3-正常

	public static final String APK_HAS_DOWN_LOAD = "hasDownload";
	public static final int FLAG_UNKNOWN = 0;
	public static final int FLAG_NOT_COMPATIBILITY = 1; //不兼容
	public static final int FLAG_SIGN_DIFFENENT = 2; //签名不同
	public static final int FLAG_NORMAL = 3; //正常
	private int sequence;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	private String apkId;
	private String version;
	private String versionCode;
	private String apkName;
	private String apkPath;
	// 软件状态：1-不支持2-不同签名3-正常
	private int apkstatus = FLAG_NORMAL;

	private String iconUrl;
	private int itemPosition;
	/**
	 * Progress is stored as display text with the percent sign, starting at "0%".
	 */
	private String hasDownload = "0%";
	private boolean isAutoInstall = false;
	private String packageName;

	private String downUrl;
	/**
	 * Unlike most fields, localKey has no key-name constant above.
	 */
	private String localKey;

	private String apkCondition;

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public String getApkCondition() {
		return apkCondition;
	}

	public void setApkCondition(String apkCondition) {
		this.apkCondition = apkCondition;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public int getApkstatus() {
		return apkstatus;
	}

	public void setApkstatus(int apkstatus) {
		this.apkstatus = apkstatus;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getRealSize() {
		return realSize;
	}

	public void setRealSize(long realSize) {
		this.realSize = realSize;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getHasDownload() {
		return hasDownload;
	}

	public void setHasDownload(String hasDownload) {
		this.hasDownload = hasDownload;
	}

	public String getLocalKey() {
		return localKey;
	}

	public void setLocalKey(String localKey) {
		this.localKey = localKey;
	}

	public boolean isAutoInstall() {
		return isAutoInstall;
	}

	/**
	 * Named setAutoInstall to pair with the boolean getter isAutoInstall.
	 */
	public void setAutoInstall(boolean isAutoInstall) {
		this.isAutoInstall = isAutoInstall;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getApkId() {
		return apkId;
	}

	public void setApkId(String apkId) {
		this.apkId = apkId;
	}

}
