/*
 * Handles two broadcasts: the hourly alarm action scheduled by TenCRMService, which starts that
 * service directly, and network connectivity changes. When the network is connected, it limits
 * message fetches to one per hour while CrmUtil.getHour is 9 through 21. It also posts a reminder
 * after seven days without login, and hands every stored pending download back to DownloadManager.
 * All timestamps live in UserProfile, which is initialised here before reading and flushed after
 * each change so the change persists.
 */
package com.talvonor.market.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talvonor.market.R;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.download.DownloadManager;
import com.talvonor.market.store.DataBaseManager;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.UiHelp;

import java.util.ArrayList;

/*
 * 接收定时闹钟和网络变化广播，启动消息服务
 * 
 * 设为每隔一小时请求一次服务器
 */
public class BroadcastReceiverManager extends BroadcastReceiver {

	/**
	 * Action string matched against each incoming broadcast to detect a network change.
	 */
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		CrmLog.LOG_I("BroadcastReceiverManager", action);
		// The alarm path skips the hourly throttle and does not update the last-fetch time.
		if (action.equals(TenCRMService.ACTION_TENCRM_SERVICE)) {
			CrmLog.LOG_I("BroadcastReceiverManager","闹钟启动服务");
			startTenCRMService(context);
			
		}else if (action.equals(ACTION_CONNECTIVITY_CHANGE)) {
			// A missing extra defaults to false, so a broadcast without it is treated as a connect
			// event.
			boolean isBreak = intent.getBooleanExtra
					(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			/*
			 * true : 连接断开
			 * false :连接网络
			 */
			if (!isBreak) {
				CrmLog.LOG_I("BroadcastReceiverManager","连接网络");
				/*
				 * 每小时启动一次网络获取消息
				 */
				UserProfile.init(context);
				long lastTime = UserProfile.getLastTimeGetMsg();
				long currTime = System.currentTimeMillis();
				
				int nowHour = CrmUtil.getHour();
				
				// Example: a fetch at 10:00 and a reconnect at 10:59 gives 59 minutes, under
				// 3,600,000 ms, so nothing starts. A never-set lastTime is 0, so the first
				// reconnect always passes this check.
				if (currTime - lastTime >= 1000 * 60 *60) {
					// The timestamp is saved only when the service actually starts, so a reconnect
					// at night leaves it unchanged and the next daytime reconnect can fire.
					if (nowHour < 22 && nowHour > 8) {
						UserProfile.setLastTimeGetMsg(currTime);
						UserProfile.flush();
						CrmLog.LOG_I("BroadcastReceiverManager","网络启动服务");
						startTenCRMService(context);
					}
				}
				
				/*
				 * 判断否连续一周不登陆
				 */
				long lastLoginTime = UserProfile.getLastLogin();
				// 1000*60*60*24*7 is 604,800,000, which still fits in an int before it is widened
				// to long.
				long oneWeekTime = 1000 * 60 * 60 * 24 * 7;
				// A stored login of 0 means none was ever recorded, so no reminder is posted.
				// After posting, the login time is reset to now, so the reminder repeats at most
				// once a week.
				if (currTime - lastLoginTime  >= oneWeekTime  && lastLoginTime != 0) {
					UiHelp uiHelp = new UiHelp();
					String appname = context.getString(R.string.app_name);
					String title = "您已连续七天未登陆" + appname ;
					String content = appname + "为您提供了更加丰富的娱乐内容";
					uiHelp.addNotificaction(title, content, context);
					
					UserProfile.setLastLogin(currTime);
					UserProfile.flush();
				}
				
				/*
				 * 建立重连中的下载
				 * 
				 * 通知下载
				 */
				startDownService(context);
			}
			
		}
	}
	
	/**
	 * Starting the service runs onStartCommand each time, and onCreate only when no instance is
	 * running.
	 */
	private void startTenCRMService(Context context) {
		
		Intent serviceIntent = new Intent(context, TenCRMService.class);
		
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startService(serviceIntent);
		
	}
	
	
	/**
	 * Returns early on null as well as on an empty list, because getData returns null when its
	 * query fails.
	 */
	private void startDownService(Context context) {

		CrmLog.LOG("islan","restart");
		DataBaseManager dbManager=DataBaseManager.getInstance(context);
		ArrayList<ApkBean> apkBeans=dbManager.getData();
		if(apkBeans==null||apkBeans.size()==0)
		{
			return;
		}
		CrmLog.LOG("islan",""+apkBeans.size());
		DownloadManager down=DownloadManager.getInstances(context);
		/*
		 * 建立重连中的下载
		 * 
		 * 通知下载
		 */
		for(ApkBean apkbean:apkBeans)
		{
			apkbean.setApkstatus(2);
			down.download(apkbean);
			// Deletion matches by package name, so every stored row with that package is removed
			// at once.
			dbManager.deletData(apkbean);
		}
		
	}
}
