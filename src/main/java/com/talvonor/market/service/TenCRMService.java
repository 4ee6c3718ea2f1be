/*
 * Background service that fetches messages from the server, shows a status-bar notification for
 * each one, and stores them in the local message table. Creating the service schedules a repeating
 * hourly alarm that broadcasts ACTION_TENCRM_SERVICE to BroadcastReceiverManager, which starts
 * this service again. Each start command requests messages through UserConnection, with this
 * service acting as the HttpListener. The reply arrives in onSuccess, which posts notifications
 * first and then inserts the same list through insertMsgData.
 */
package com.talvonor.market.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.SystemClock;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.Main;
import com.talvonor.market.util.CrmLog;

import java.util.ArrayList;
import java.util.List;

public class TenCRMService extends Service implements HttpListener{

	/**
	 * Used both as the alarm intent's action and by BroadcastReceiverManager to recognise that
	 * alarm.
	 */
	public static final String ACTION_TENCRM_SERVICE = "TenCRMService";
	private NotificationManager notificationManager;
	/**
	 * Replaced by the list passed to onSuccess; the constructor's empty list only exists until
	 * then.
	 */
	private List<MessageBean> msgList;
	private DataBaseHelper dataBaseHelper;
	/**
	 * Opened and closed again inside each call to insertMsgData.
	 */
	private SQLiteDatabase db ;
	private AppContext appContext;
	
	public TenCRMService() {
		msgList = new ArrayList<MessageBean>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs only when the service instance is created, so repeated start commands do not
		// reschedule. A matching PendingIntent replaces any earlier alarm rather than adding
		// another.
		alarmForMessage();
		CrmLog.LOG_I("TenCRMService", "create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		appContext = AppContext.getAppContext(this);
		getMessage();
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}
	
    public void alarmForMessage(){
    	
    	Intent intent = new Intent(this, BroadcastReceiverManager.class);
    	intent.setAction(ACTION_TENCRM_SERVICE);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
    	
    	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	
    	// One hour, 3,600,000 ms, used both as the first delay and as the repeat interval.
    	long time = 1000 * 60 * 60;
    	
		long triggerTime = SystemClock.elapsedRealtime() + time;
		
		// ELAPSED_REALTIME counts from boot and does not wake the device, so an alarm that falls
		// due while the device sleeps is delivered when it next wakes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				triggerTime,
				time,
				pendingIntent);
		
    }
    
	/**
	 * The service is passed twice, once as the context and once as the HttpListener whose
	 * callbacks below receive the reply.
	 */
	private void getMessage(){
		UserProfile.init(this);
		CrmLog.LOG_I("TenCRMService", "getMessage()");
		/*
		 * 一小时获取一次
		 */
		UserConnection.getMessage(this,this);
	}
	
	
	
	public void onBegin(int requestCode) {
		CrmLog.LOG_I("TenCRMService", "begin");
	}
	
	@Override
	public void onSuccess(int requestCode, Object object) {
		// The reply object is cast unchecked to a list of MessageBean. Text messages show their
		// content, and every other type shows its URL.
		msgList = (List<MessageBean>) object;
		if(msgList.size() > 0){
			for (int i = 0; i <msgList.size(); i++) {
				MessageBean msgBean = msgList.get(i);
				if(msgBean.getMsgType().equals("text")){
					addNotificaction(msgBean.getMsgTitle(),
							msgBean.getMsgContent());
				} else{
					addNotificaction(msgBean.getMsgTitle(),
							msgBean.getMsgUrl());
				}
			}
		}
		
		// Stored after notifying. An empty list leads to an empty transaction with no rows
		// inserted.
		insertMsgData((List<MessageBean>) object);
	}

	@Override
	public void onFailure(int requestCode, Object errorCode) {
	}
	
	
	@Override
	public void onFinish(int requestCode) {

	}
	
	//添加msg到本地
	private void insertMsgData(List<MessageBean>mBeans){
		
		dataBaseHelper = new DataBaseHelper(TenCRMService.this);
		db = dataBaseHelper.getWritableDatabase();
		// All inserts share one transaction. If any exception occurs, setTransactionSuccessful is
		// skipped and none of the rows are kept.
		db.beginTransaction();
		try {
			for(int i=0;i<mBeans.size();i++){
				MessageBean messageBean=mBeans.get(i);
				ContentValues values=new ContentValues();
				values.put(MessageBean.MSG_ID, messageBean.getMsgId());
				values.put(MessageBean.MSG_TITLE, messageBean.getMsgTitle());
				values.put(MessageBean.MSG_CONTEXT, messageBean.getMsgContent());
				values.put(MessageBean.MSG_DATE, messageBean.getMsgDate());
				values.put(MessageBean.MSG_TYPE, messageBean.getMsgType());
				values.put(MessageBean.MSG_IS_READ, messageBean.isMsgIsRead());
				values.put(MessageBean.MSG_URL, messageBean.getMsgUrl());
				// No ID value is put, so SQLite assigns the integer primary key.
				db.insert(DataBaseHelper.TABLE_NAME, MessageBean.ID, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	//添加notification，状态栏新消息提醒
	private void addNotificaction(String title, String msg){
		// Every call posts under the same id. With three messages in one reply, only the third
		// stays in the status bar.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;/*通知栏显示所用到的图标  */
		notification.tickerText = title;/*通知栏滚动显示的信息*/ 
		notification.defaults = Notification.DEFAULT_SOUND;/*通知栏提示音的设置*/
		notification.audioStreamType=Notification.STREAM_DEFAULT;
		
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		it.setClass(TenCRMService.this, Main.class);
		// Set when the notification is built, not when it is tapped, so it becomes true as soon as
		// any message arrives.
		AppContext.IS_JUMP_TO_MSG = true;
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent pi = PendingIntent.getActivity(TenCRMService.this, 0, it, 
				PendingIntent.FLAG_ONE_SHOT);
		
		// recoverBuilder starts from the icon, ticker, sound and stream already set above, then
		// title, text and tap intent are added.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title).setContentText(msg).setContentIntent(pi).build();
		// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so
		// tapping dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		/*
		 * 同一id的通知会替换原有的notification，而不是发出多个通知
		 */
		notificationManager.notify(0x1, notification);
	}
	
}
