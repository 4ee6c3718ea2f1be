/*
 * Creates and upgrades the SQLite database that holds three tables: server messages, pending
 * downloads and installed-software state. The constructor prepares a welcome message row, and
 * onCreate inserts it when the tables are created. Upgrading from any older version drops all
 * three tables and recreates them, which discards stored messages and pending downloads and adds
 * the welcome row again.
 */
package com.talvonor.market.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvonor.market.R;
import com.talvonor.market.bean.MessageBean;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "TENCRM.db";
	private static final int VERSION = 3;
	public static final String TABLE_NAME = "TENCRM_MSG";
	public static final String TABLE_DOWN_NAME="DOWN_APK";
    
    
	//用于存储软件的 安装状态
	private static final String Create_App_Install_Table =
		"create table if not exists software_installed (_id integer primary key autoincrement,"
		+ "pname text," + "version_code int," + "update_state int,"
		+ "lus_time real)";
	
    /**
     * Seconds since the epoch, taken when this helper is constructed, and used as the welcome
     * message date.
     */
    private long msgTime = System.currentTimeMillis()/1000;
    /**
     * Field initialisers run before the constructor body, so this object exists when the
     * constructor fills it.
     */
    ContentValues values=new ContentValues();
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The ID column is an integer primary key, so inserts that omit it get an assigned value.
		String createTable="CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" 
                + MessageBean.ID	+ " integer primary key," 
                + MessageBean.MSG_ID + " varchar," 
                + MessageBean.MSG_TITLE + " varchar," 
                + MessageBean.MSG_CONTEXT + " varchar," 
                + MessageBean.MSG_DATE + " varchar,"
                + MessageBean.MSG_TYPE + " varchar," 
                + MessageBean.MSG_IS_READ + " varchar,"
                + MessageBean.MSG_URL + " varchar)";
		// Column order matters: DataBaseManager.getData reads these columns by position, from 1
		// for apk_id through 16 for sequence.
		String createTableDown="CREATE TABLE IF NOT EXISTS "+TABLE_DOWN_NAME+"("
				+"id integer primary key,"
				+"apk_id varchar,"
				+"name varchar,"
				+"pkn varchar,"
				+"version varchar,"
				+"vcode varchar,"
				+"icon varchar,"
				+"downurl varchar,"
				+"size varchar,"
				+"downCount varchar,"
				+"local varchar,"
				+"hasDownload varchar,"
				+"apkCondition varchar,"
				+"realSize varchar,"
				+"apkstatus varchar,"
				+"itemPosition varchar,"
				+"sequence varchar)";
		db.execSQL(createTable);
		db.execSQL(createTableDown);
		db.execSQL(Create_App_Install_Table);
        // Adds the welcome row with ID 0. onCreate runs only on creation or after an upgrade, so
        // an existing database does not receive it again.
        db.insert(TABLE_NAME, null, values );
	}

	public DataBaseHelper(Context context) {
		// Raising VERSION above 3 makes onUpgrade run on existing installs.
		super(context, DBNAME, null, VERSION);
		values.put(MessageBean.ID, 0);
        values.put(MessageBean.MSG_TITLE, "欢迎来到" + context.getString(R.string.app_name));
        values.put(MessageBean.MSG_ID, "0");
        values.put(MessageBean.MSG_IS_READ, "0");
        values.put(MessageBean.MSG_CONTEXT,"1，浏览各类热门新闻、天气实况和时尚购物资讯；" + "\r\n" 
        		+"2，查看本机保卡和售后服务信息；" + "\r\n" 
        		+"3，为您提供各类免费最新、最热的应用下载服务。");
        values.put(MessageBean.MSG_TYPE, "text");
        values.put(MessageBean.MSG_DATE, msgTime);
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade is a full reset, whatever the value of oldVersion.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWN_NAME);
		db.execSQL("DROP TABLE IF EXISTS software_installed");
		onCreate(db);
	}
}
