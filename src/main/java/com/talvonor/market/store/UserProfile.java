/*
 * Static store for app settings and timestamps, backed by the private SharedPreferences file
 * "icon_config". init must run before any getter or setter, because both static fields stay null
 * until it does; later init calls change nothing. Setters only stage changes on one shared Editor,
 * and getters read only committed values. A set value is therefore neither saved nor readable
 * until flush commits it. BroadcastReceiverManager calls flush right after each set.
 */
package com.talvonor.market.store;

import android.content.Context;
import android.content.SharedPreferences;

public class UserProfile {
	/**
	 * These strings are the keys stored on disk. Changing one makes any value saved under the old
	 * key unreachable.
	 */
	private static final String FIRST_INSTALL = "first_install";
	private static final String GET_ICOVERAD = "get_icoverad";
	private static final String HASH = "hash";
	private static final String USER_ID = "user_id";
	private static final String REGISTER_DATE = "register_date";
	private static final String SALES_HOTLINE = "sales_hotline";
	private static final String SERVICE_HOTLINE = "service_hotline";
	
	private static final String GUARANTEE_NO = "guarantee_no";
	private static final String GUARANTEE_TYPE = "guarantee_type";
	private static final String MORE_VIP_INFO_URL = "more_vip_info_url";
	
	//关于序
	private static final String ABOUT = "about";
	//图片
	private static final String ABOUT_IMG_URL = "about_img_url";
	//app主页中间部分数据图标数据
	private static final String HOME_MENU_DATA = "hoem_menu_date";
	
	private static final String LASTLOGIN = "last_login";
	/*
	 * 获取信息服务使用
	 */
	private static final String LAST_TIME_GET_MSG = "last_time_get_msg";
	
	/*
	 * 稳定期标记
	 */
	private static final String STAB_LIST = "stab_list";
	
	private static final String SET_COMMON_TIME = "set_common_time";
	
	private static final String ICOVERAD = "i_coverad";
	
	private static final String ICOVERAD_LOGO = "i_coverad_logo";
	
	/**
	 * Shared by every static method. The single Editor collects all pending puts until flush.
	 */
	private static SharedPreferences mSharedPreferences = null;
	private static SharedPreferences.Editor mEditor = null;
	public static void init(Context context) {
		// Checked so that repeated calls from receivers and services reuse one editor, and puts
		// already staged are not stranded on a discarded editor.
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("icon_config",
					Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
		}
	}
	
	/**
	 * Stores under any key the caller picks. Using one of the named keys above would overwrite
	 * that setting.
	 */
	public static void setCommon(String key, String value){
		mEditor.putString(key, value);
	}
	public static String getCommon(String key){
		// Returns null when the key was never committed.
		return mSharedPreferences.getString(key, null);
	}
	public static void setCommonTime(){
		// getCommonTime returns 0 until this has been called and flushed.
		mEditor.putLong(SET_COMMON_TIME, System.currentTimeMillis());
	}
	public static long getCommonTime() {
		return mSharedPreferences.getLong(SET_COMMON_TIME, 0);
	}
	
	/**
	 * Stores false. isFirstInstall defaults to true, so it reads true until this is called and
	 * flushed.
	 */
	public static void setFirstInstall() {
		mEditor.putBoolean(FIRST_INSTALL, false);
	}
	
	public static boolean isFirstInstall() {
		return mSharedPreferences.getBoolean(FIRST_INSTALL, true);
	}
	
	/**
	 * Same inverted pattern: IsGetIcoverad reads true until this false is flushed.
	 */
	public static void setIsGetIcoverad() {
		mEditor.putBoolean(GET_ICOVERAD, false);
	}
	
	public static boolean IsGetIcoverad() {
		return mSharedPreferences.getBoolean(GET_ICOVERAD, true);
	}
	
	public static void setHash(String hash) {
		mEditor.putString(HASH, hash);
	}
	
	public static String getHash() {
		return mSharedPreferences.getString(HASH, null);
	}
	
	public static void setUserId(String user_id) {
		mEditor.putString(USER_ID, user_id);
	}
	
	public static String getUserId() {
		return mSharedPreferences.getString(USER_ID, null);
	}
	
	
	public static void setRegisterDate(String register_date) {
		mEditor.putString(REGISTER_DATE, register_date);
	}
	
	public static String getRegisterDate() {
		return mSharedPreferences.getString(REGISTER_DATE, null);
	}
	
	public static void setSalesHotline(String phone) {
		mEditor.putString(SALES_HOTLINE, phone);
	}
	
	/**
	 * The caller supplies the fallback, whereas most string getters here default to null.
	 */
	public static String getSalesHotline(String defaultValue) {
		return mSharedPreferences.getString(SALES_HOTLINE, defaultValue);
	}
	
	public static void setServiceHotline(String phone) {
		mEditor.putString(SERVICE_HOTLINE, phone);
	}
	
	public static String getServiceHotline(String defaultValue) {
		return mSharedPreferences.getString(SERVICE_HOTLINE, defaultValue);
	}

	public static void setGuaranteeNo(String guareNo) {
		mEditor.putString(GUARANTEE_NO, guareNo);
	}
	
	public static String getGuaranteeNo() {
		return mSharedPreferences.getString(GUARANTEE_NO, null);
	}
	
	public static void setGuaranteeType(String guareType) {
		mEditor.putString(GUARANTEE_TYPE, guareType);
	}
	
	public static String getGuaranteeType() {
		return mSharedPreferences.getString(GUARANTEE_TYPE, null);
	}
	
	public static void setMoreVipInfoUrl(String malurl) {
		mEditor.putString(MORE_VIP_INFO_URL, malurl);
	}
	
	public static String getMoreVipInfoUrl() {
		return mSharedPreferences.getString(MORE_VIP_INFO_URL, null);
	}
	
	public static String getAbout() {
		return mSharedPreferences.getString(ABOUT, null);
	}
	
	public static void setAbout(String about) {
		mEditor.putString(ABOUT, about);
	}
	
	public static String getAboutImgUrl() {
		return mSharedPreferences.getString(ABOUT_IMG_URL, null);
	}
	
	public static void setAboutImgUrl(String about_img) {
		mEditor.putString(ABOUT_IMG_URL, about_img);
	}
	
	public static String getHomeMenuData() {
		return mSharedPreferences.getString(HOME_MENU_DATA, null);
	}
	
	public static void setHomeMenuData(String homeMenuData) {
		mEditor.putString(HOME_MENU_DATA, homeMenuData);
	}

	public static void setLastTimeGetMsg(long time) {
		mEditor.putLong(LAST_TIME_GET_MSG, time);
	}
	
	/**
	 * Returns 0 when no fetch was ever recorded, so the hourly check in BroadcastReceiverManager
	 * passes at once.
	 */
	public static long getLastTimeGetMsg() {
		return mSharedPreferences.getLong(LAST_TIME_GET_MSG, 0);
	}
	
	public static void setStabList(String str) {
		mEditor.putString(STAB_LIST, str);
	}
	
	public static String getStabList() {
		return mSharedPreferences.getString(STAB_LIST, null);
	}
	

	public static void setIcoveadImageName(String name){
		// lastIndexOf gives -1 when "///" is absent, so the whole name is kept. When it is
		// present, the whole separator is skipped: "a///b.png" stores "b.png".
		int index = name.lastIndexOf("///");
		String imageName = index < 0 ? name : name.substring(index + 3);
		mEditor.putString(ICOVERAD, imageName);
	}
	
	public static String getIcoveadImageName() {
		// Falls back to a non-null placeholder rather than null when no image name is stored.
		return mSharedPreferences.getString(ICOVERAD, "**");
	}

	public static void setIcoveradLogo(String name) {
		// Same trimming as setIcoveadImageName: "x///logo.png" stores "logo.png".
		int index = name.lastIndexOf("///");
		String imageName = index < 0 ? name : name.substring(index + 3);
		mEditor.putString(ICOVERAD_LOGO, imageName);
	}
	
	public static String getIcoveradLogo() {
		return mSharedPreferences.getString(ICOVERAD_LOGO, "**");
	}
	
	/*
	 * 记录上次登陆
	 */
	
	public static void setLastLogin(long time) {
		mEditor.putLong(LASTLOGIN, time);
	}
	
	public static long getLastLogin() {
		// Returns 0 when no login was recorded, and BroadcastReceiverManager uses that to skip the
		// seven-day reminder.
		return mSharedPreferences.getLong(LASTLOGIN, 0);
	}
	
	/**
	 * 保存修改信息
	 */
	public static void flush(){
		// commit writes synchronously on the caller's thread, including inside broadcast
		// receivers, and its success result is ignored.
		mEditor.commit();
	}
}
