/*
 * Holds process-wide state for the app as a subclass of Application, reached through the static
 * appContext reference. The first getAppContext or initAppContext call runs initData once.
 * initData loads the user id and hash, the merchant id from manifest metadata, device and SIM
 * identifiers, the version code, the network type and a database helper. onCreate builds a static
 * apkHandler that relays each message to every handler registered with setApkDownHandler. It also
 * creates a TenCrmHandler, which reports installed package names over HTTP and stores them in the
 * software_installed table when the report fails. Reports use sid, netType, id, HASH and
 * APPVERSION, so initData should run before any message reaches mHandler.
 */
package com.talvonor.market.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.bean.STabBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.NetWorkConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class AppContext extends Application {

	/**
	 * Keeps "1" unless initData reads TT_SHOPID from the manifest metadata; a
	 * NameNotFoundException also resets it to "1".
	 */
	public String sid = "1";// 商家ID
	public String id;
	public String HASH;
	/**
	 * initData overwrites this only for wifi or mobile connections, so any other connection type
	 * leaves "wifi".
	 */
	public String netType = "wifi";
	public String IMEI;
	public String SIMID; // sim卡串号
	public String NEW_APP_ADD; // 新应用添加
	public int APPVERSION;// 版本
	/**
	 * Null until the first initAppContext or getAppContext call, then kept for the life of the
	 * process.
	 */
	public static AppContext appContext;
	public boolean HAS_NEW_APP = false; // 有新应用下载		
	public String OS_VERSION = android.os.Build.VERSION.RELEASE;
	public String MODEL = android.os.Build.MODEL;// 设备型号
	public String DEV_BRAND = android.os.Build.BRAND;// 设备品牌
	public FinalBitmap mImageBitmap = null;
	public DataBaseHelper dbHelper;
	public Handler apkDownHandler;
	public String tenCrmUpdateMsg = null;
	public static boolean MSG_DATA_CHANGE = true;
	
	//用于跳转
	public static boolean IS_JUMP_TO_MSG = false;
	
	//同十秒注册
	public boolean ISREGISTER;
	
	
	public boolean ISLOGIN;
	
	
	public String lanHost = "";
	
	public boolean isLan = false;
	
	//同十秒相同时间戳
	public static int timestmp;
	
	public boolean tencrmEnd;
	
	//同十秒消息Handler
	public TenCrmHandler mHandler;
	
	//保存已安装的非系统应用信息
	public List<PackageInfo> mpackInfos;
	
	//保存类别tab信息
	private List<STabBean> stabList;
	
	/**
	 * Static, but only assigned in onCreate, so it is null before the Application is created.
	 */
	public static Handler apkHandler;
	
	 
	public Map<String, List<ApkBean>> apkListMap = new HashMap<String, List<ApkBean>>();
	
	/**
	 * setApkDownHandler appends without checking, so a handler added twice receives each relayed
	 * message twice.
	 */
	public List<Handler> listOfHandler = new ArrayList<Handler>();
	

	/**
	 * 获取applicationContext并初始化数据
	 * 
	 * @param context
	 */
	public static void initAppContext(Context context) {
		// The null check makes initData run only once; later calls with other contexts change
		// nothing.
		if (appContext == null) {
			// The cast throws ClassCastException unless the manifest declares this class as the
			// application.
			appContext = (AppContext) context.getApplicationContext();
			appContext.initData(context);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Handler() binds to the looper of the thread running onCreate, the main thread, so
		// relayed messages are handled there.
		initApkHandler();
		mHandler = new TenCrmHandler();
	}
	
	private void initApkHandler()
	{
		apkHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Each registered handler's handleMessage is called directly and synchronously, in
				// registration order, rather than being re-posted to its own queue.
				for(Handler h:listOfHandler)
				{
					h.handleMessage(msg);
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	
	
	public void setApkDownHandler(Handler _apkDownHandler){
		listOfHandler.add(_apkDownHandler);
	}
	
	/**
	 * Removes every registered handler, not only one.
	 */
	public void deleteApkDownHandler(){
		apkDownHandler = null;
		listOfHandler.clear();
	}

	public static AppContext getAppContext(Context context) {
		if (appContext == null) {
			initAppContext(context);
		}
		return appContext;
	}

	private void initData(Context context) {
		// 初始化保存在内存中的数据
		UserProfile.init(this);
		// UserProfile.init must come first so these getters read initialised data.
		id = UserProfile.getUserId();
		HASH = UserProfile.getHash();
		PackageManager pm = this.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo("com.talvonor.market",
					PackageManager.GET_META_DATA);
			Object shopid = appInfo.metaData.get("TT_SHOPID");
			// toString turns any metadata type into text; an integer value of 12 becomes "12".
			sid = shopid.toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			sid = "1";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		SIMID = tm.getSimSerialNumber();


		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo("com.talvonor.market", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			APPVERSION = info.versionCode;
		} else {
			// 1 is the fallback when the package lookup failed and info stayed null.
			APPVERSION = 1;
		}

		CrmLog.LOG("nettype",
				"nettype : " + NetWorkConnect.getConnectedType(context));
		if (NetWorkConnect.getConnectedType(context) == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else if (NetWorkConnect.getConnectedType(context) == ConnectivityManager.TYPE_MOBILE) {
			netType = "mobile";
		}

		dbHelper = new DataBaseHelper(this);
	}

	/**
	 * Kept apart from initData, so mImageBitmap stays null until this is called.
	 */
	public void initImageBitmap() {
		mImageBitmap = FinalBitmap.create(this);
		mImageBitmap.configDiskCachePath(Constants.IMAGE_CACHAE_PATH);
	}


	public List<PackageInfo> getMpackInfos() {
		return mpackInfos;
	}

	public void setMpackInfos(List<PackageInfo> mpackInfos) {
		this.mpackInfos = mpackInfos;
	}

	public List<STabBean> getStabList() {
		return stabList;
	}

	public void setStabList(List<STabBean> stabList) {
		this.stabList = stabList;
	}
	

    /**
     * 将消息转交给同十秒消息Handler
     */
    public void handleMarketMessage(Message msg)
    {
        // A message sent before onCreate has created mHandler is dropped.
        if (mHandler != null)
            mHandler.sendMessage(msg);
    }

	public class TenCrmHandler extends Handler implements
			HttpListener {

		public void installedApk(Message msg) {

			if (msg != null) {
				// msg.obj must be a String package name; it is wrapped in a one-item list because
				// onFailure casts the failure object back to List<String>.
				String pkgname = (String) msg.obj;
				List<String> list = new ArrayList<String>();
				list.add(pkgname);
				// Passes this handler as the listener, so the result arrives in onSuccess or
				// onFailure.
				UserConnection.reportDownApk(sid, netType, id,
						HASH, APPVERSION, this,list);
			}

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			installedApk(msg);
		}

		@Override
		public void onSuccess(int key, Object obj) {
			// Only key 15 is logged; any other success key is ignored.
			if (key == 15) {
				CrmLog.LOG("install", "report data done !");
			}
		}

		public void recordUnPortApk(String pkgName) {
			/*
			 * 如果安装的Apk不上报,记录起来;
			 * */
			DataBaseHelper helper = new DataBaseHelper(
					AppContext.this);
			SQLiteDatabase db;
			db = helper
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pname", pkgName);
			db.insert("software_installed", null, values);
			db.close();
		}


		@Override
		public void onBegin(int flag) {
		}

		@Override
		public void onFailure(int key, Object erorMsg) {
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>)erorMsg;
			DataBaseHelper helper = new DataBaseHelper(
					AppContext.this);
			SQLiteDatabase db;
			db = helper
					.getWritableDatabase();
			// The transaction makes the batch all-or-nothing: an exception skips
			// setTransactionSuccessful, so endTransaction rolls back. For example, three names
			// give three rows or none.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			try {
				for(int i=0;i<list.size();i++){
					// One ContentValues is reused, so each put replaces the previous pname before
					// the insert.
					values.put("pname", list.get(i));
					db.insert("software_installed", null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				values.clear();
				db.endTransaction();
				db.close();
			}
		}

		@Override
		public void onFinish(int flag) {
		}
	}

}
