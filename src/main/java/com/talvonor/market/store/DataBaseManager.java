/*
 * Reads, inserts and deletes pending-download rows in the DOWN_APK table through one
 * DataBaseHelper. getInstance keeps the first manager it creates, while the public constructor
 * makes independent ones. Each method opens the database, works inside a transaction, and closes
 * the database before returning. In practice rows are keyed by package name: an insert skips a
 * package that is already present, and a delete removes every row with that package.
 */
package com.talvonor.market.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.util.CrmLog;

import java.util.ArrayList;

public class DataBaseManager {
	private static DataBaseManager apkRecorder=null;
	private DataBaseHelper dbHelper;
	/**
	 * Reassigned by each query and closed before that method returns.
	 */
	private Cursor cursor;
	
	public static DataBaseManager getInstance(Context context){
		// The first caller's context is kept inside the helper, and contexts from later calls are
		// ignored.
		if(apkRecorder==null){
			apkRecorder=new DataBaseManager(context);
		}
		return apkRecorder;
	}

	public DataBaseManager(Context context) {
		dbHelper = new DataBaseHelper(context);
	}
	
	/**
	 * 获取所有未下载完成的应用程序
	 * @return
	 */
	public ArrayList<ApkBean> getData(){
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		dbDatabase.beginTransaction();
		// Stays null if rawQuery throws, so on that failure callers get null instead of an empty
		// list.
		ArrayList<ApkBean> apkBeans = null;
		try {
			// Reads by position in DataBaseHelper's column order; index 0 is the row ID and is not
			// read.
			cursor = dbDatabase.rawQuery("SELECT * FROM DOWN_APK", null);
			apkBeans = new ArrayList<ApkBean>();
			while (cursor.moveToNext()) {
				// Rows whose apk_id is null are skipped.
				if(cursor.getString(1)!=null){
					ApkBean bean=new ApkBean();
					bean.setApkId(cursor.getString(1));
					bean.setApkName(cursor.getString(2));
					bean.setPackageName(cursor.getString(3));
					bean.setVersion(cursor.getString(4));
					bean.setVersionCode(cursor.getString(5));
					bean.setIconUrl(cursor.getString(6));
					bean.setDownUrl(cursor.getString(7));
					// These columns are declared varchar but read with getInt or getLong, so
					// SQLite converts the stored text to a number.
					bean.setSize(cursor.getInt(8));
					bean.setDownCount(cursor.getString(9));
					bean.setLocal(cursor.getString(10));
					bean.setHasDownload(cursor.getString(11));
					bean.setApkCondition(cursor.getString(12));
					bean.setRealSize(cursor.getLong(13));
					bean.setApkstatus(cursor.getInt(14));
					bean.setItemPosition(cursor.getInt(15));
					bean.setSequence(cursor.getInt(16));
					apkBeans.add(bean);
					}
				}
				// Exceptions are swallowed. Beans read before the failure are still returned, and
				// the transaction ends without success.
				dbDatabase.setTransactionSuccessful();
			} catch (Exception e) {
		
			} finally {
				dbDatabase.endTransaction();
				if (cursor != null)
					cursor.close();
				dbDatabase.close();
			}
		return apkBeans;
	}
	
	/**
	 * 数据库插入
	 */
	public void insertMsgData(ApkBean apkBean){
		CrmLog.LOG("islan", "3++++++");
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// Only the count of matches is used. A null package name is looked up as the text "null".
		cursor = db.query(DataBaseHelper.TABLE_DOWN_NAME,  new String[] { "id", "apk_id" },
				"pkn=?", new String[] { String.valueOf(apkBean.getPackageName()) }, null, null, "id DESC");
		// For a duplicate package nothing is inserted and no error is raised, so the existing row
		// keeps its older values.
		if (cursor.getCount() < 1) {// 将msg存入持久化dB
			db.beginTransaction();
			try {
				ContentValues values=new ContentValues();
				values.put("apk_id", apkBean.getApkId());
				values.put("name", apkBean.getApkName());
				values.put("pkn", apkBean.getPackageName());
				values.put("version", apkBean.getVersion());
				values.put("vcode", apkBean.getVersionCode());
				values.put("icon", apkBean.getIconUrl());
				values.put("downurl", apkBean.getDownUrl());
				values.put("size", apkBean.getSize());
				values.put("downCount", apkBean.getDownCount());
				values.put("local", apkBean.getLocal());
				values.put("hasDownload", apkBean.getHasDownload());
				values.put("apkCondition", apkBean.getApkCondition());
				values.put("realSize", apkBean.getRealSize());
				values.put("apkstatus", apkBean.getApkstatus());
				values.put("itemPosition", apkBean.getItemPosition());
				values.put("sequence", apkBean.getSequence());
				// ID is left out so SQLite assigns it.
				db.insert(DataBaseHelper.TABLE_DOWN_NAME, "id", values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				CrmLog.LOG("islan", "4++++++");
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		// The cursor and database are closed whether or not an insert took place.
		cursor.close();
		db.close();
		
	}
	
	
	/**
	 * 删除
	 * @param apkBean
	 */
	public void deletData(ApkBean apkBean) {
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Concatenating "" turns a null package name into the text "null".
			db.delete(DataBaseHelper.TABLE_DOWN_NAME, "pkn =?", new String[] { apkBean.getPackageName()+"" } );
		   	db.setTransactionSuccessful();
		} catch (Exception e) {
		   	e.printStackTrace();
		}finally {
			db.endTransaction();
	   		db.close();
	   	}
    }
}
