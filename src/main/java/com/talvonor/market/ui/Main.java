/*
 * Home screen holding a menu list with a swiping banner in its header. Both start from the cached
 * JSON in UserProfile, then getIGrid replaces the menu (type 2), and when that request ends,
 * getICoverad (type 14) downloads a new splash background and logo when their addresses have
 * changed. On resume the unread message count is read from SQLite if flagged, and the menu adapter
 * is refreshed. On destroy the package names kept in the software_installed table are reported,
 * and the type 15 success clears that table. Back must be pressed twice within 2000 ms to leave.
 */
package com.talvonor.market.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talvonor.market.R;
import com.talvonor.market.adapter.HomeMenuAdapter;
import com.talvonor.market.adapter.HomeViewFlowAdapter;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.HomeMenuBean;
import com.talvonor.market.bean.ICoveradBean;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.TenHttpClient;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.widget.CircleFlowIndicator;
import com.talvonor.market.ui.widget.HeaderListView;
import com.talvonor.market.ui.widget.ViewFlow;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends BaseActivity implements HttpListener {

	private HeaderListView		  homeListView;
	private ViewFlow			 viewFlow;
	private View				 header;
	/**
	 * Static and refilled in place on type 2, then given to a new adapter.
	 */
	public static List<HomeMenuBean> menuList;
	private List<HomeMenuBean>	   adList				 = new ArrayList<HomeMenuBean>();
	/**
	 * Set by getMsgData just before the menu adapter is notified.
	 */
	public static int				unReadMsgCount;
	private HomeMenuAdapter		  homeMenuAdapter;
	private HomeViewFlowAdapter	  homeViewFlowAdapter;
	private AppContext			   appContext;
	private Cursor				   cursor;
	private DataBaseHelper		   dataBaseHelper;
	private SQLiteDatabase		   db;
	/**
	 * True for 2000 ms after the first back press, until ExitTimerTask clears it; tExit is
	 * cancelled in onDestroy.
	 */
	private boolean				  isExit;
	private ExitTimerTask			exitTimerTask = new ExitTimerTask();
	private Timer					tExit		 = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobclickAgent.onEvent(this, "Home");
		initView();
		UserConnection.getIGrid(this, this);
		appContext = AppContext.getAppContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		homeListView = (HeaderListView) findViewById(R.id.home_listview);
		header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_view_flow, null);
		// The header is added before setAdapter, which older ListView versions require.
		homeListView.addHeaderView(header);
		UserProfile.init(this);
		// Each onCreate replaces the static list with one built from the cache, empty when nothing
		// is cached.
		menuList = getHomeMenuData();
		homeMenuAdapter = new HomeMenuAdapter(this, menuList);
		homeListView.setAdapter(homeMenuAdapter);

		homeViewFlowAdapter = new HomeViewFlowAdapter(this, adList);

		viewFlow = (ViewFlow) header.findViewById(R.id.viewflow);
		viewFlow.setAdapter(homeViewFlowAdapter);
		viewFlow.setmSideBuffer(5);
		CircleFlowIndicator indic = (CircleFlowIndicator) header.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放

		// Runs after the banner adapter is attached, so setting the adapter again inside makes it
		// show the cached ads.
		refreshHomeFlow();
	}

	private List<HomeMenuBean> getHomeMenuData() {
		List<HomeMenuBean> homeMenuBeans = new ArrayList<HomeMenuBean>();
		if (UserProfile.getHomeMenuData() != null) {
			// The same cached JSON feeds both the menu grid and, through parseHomeAd, the banner
			// ads.
			List<HomeMenuBean> hbs = JsonParse.parseGetIGrid(UserProfile.getHomeMenuData());
			if (hbs != null) {
				homeMenuBeans.addAll(hbs);
			}
		}
		return homeMenuBeans;
	}

	private void refreshHomeFlow() {
		if (UserProfile.getHomeMenuData() != null) {
			// parseHomeAd reads the same cache; a null result leaves the banner empty until a type
			// 11 reply arrives.
			List<HomeMenuBean> hbs = JsonParse.parseHomeAd(UserProfile.getHomeMenuData());
			if (hbs != null) {
				adList.addAll(hbs);
				viewFlow.setAdapter(homeViewFlowAdapter);
			}
		}
	}

	private void getMsgData() {
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			// 获取未读消息条数
			cursor = db.query("TENCRM_MSG", null, MessageBean.MSG_IS_READ + "=?", new String[] { "0" },
							null, null, MessageBean.MSG_ID + " DESC");

			unReadMsgCount = cursor.getCount();
			homeMenuAdapter.notifyDataSetChanged();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// On error the transaction is not marked successful, and unReadMsgCount keeps its
			// earlier value.
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	@Override
	public void onBegin(int type) {
	}

	@Override
	public void onSuccess(int type, Object object) {
		// Type 2 is the menu grid, 11 the banner ads, 14 the cover images and 15 the end of the
		// package report.
		switch (type) {
			case 2 :
				menuList.clear();
				menuList.addAll((List<HomeMenuBean>) object);
				homeMenuAdapter = new HomeMenuAdapter(this, menuList);
				homeListView.setAdapter(homeMenuAdapter);
				break;
			case 11 :
				adList.clear();
				adList.addAll((List<HomeMenuBean>) object);
				viewFlow.setAdapter(homeViewFlowAdapter);
				break;
			case 14 :
				ICoveradBean iCoveradBean = (ICoveradBean) object;
				getLoadingImg(iCoveradBean);
				break;
			case 15 :
				deleteApkInstalledData();
				break;
		}
	}

	@Override
	public void onFailure(int type, Object erorCode) {

	}

	@Override
	public void onFinish(int type) {
		switch (type) {
			case 2 :
				// Chained on the end of the grid request, so the cover request goes out only after
				// it finishes.
				UserConnection.getICoverad(this, this);
				break;
		}
	}

	private void getLoadingImg(final ICoveradBean iCoveradBean) {
		// A download happens only when the address differs from the one saved last time and
		// IsGetIcoverad() is false; the background and the logo are checked separately.
		if (!iCoveradBean.getiCoveradBg().equals(UserProfile.getIcoveadImageName())) {
			if (!UserProfile.IsGetIcoverad()) {
				TenHttpClient.HttpGet(iCoveradBean.getiCoveradBg(),
								new BinaryHttpResponseHandler() {
									@Override
									public void onSuccess(byte[] binaryData) {
										super.onSuccess(binaryData);
										Bitmap loadedImage;
										try {
											CrmLog.LOG("eeeee", "tttttttttttttttt");
											if (binaryData != null) {
												loadedImage = CrmUtil.Bytes2Bimap(binaryData);
												CrmUtil.saveFile(loadedImage);
												// The address is saved only after the file is
												// written, so a failed decode or save leads to
												// another attempt on a later visit.
												UserProfile.setIcoveadImageName(iCoveradBean.getiCoveradBg());
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

								});
			}
		}
		if (!iCoveradBean.getiCoveradLogo().equals(UserProfile.getIcoveradLogo())) {
			if (!UserProfile.IsGetIcoverad()) {
				TenHttpClient.HttpGet(iCoveradBean.getiCoveradLogo(),
								new BinaryHttpResponseHandler() {
									@Override
									public void onSuccess(byte[] binaryData) {
										super.onSuccess(binaryData);
										if (binaryData != null) {
											Bitmap loadedImage;
											try {
												loadedImage = CrmUtil.Bytes2Bimap(binaryData);
												CrmUtil.saveFile2(loadedImage);
												// The logo is stored through saveFile2, apart from
												// the background's saveFile, and its address is
												// recorded the same way.
												UserProfile.setIcoveradLogo(iCoveradBean.getiCoveradLogo());
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}

								});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewFlow != null) {
			// Stops the banner's own auto-scroll timer, which would otherwise keep running after
			// the screen is gone.
			viewFlow.stopAutoFlowTimer();// stop auto scroll
		}
		tExit.cancel();
		// An empty list sends nothing; otherwise the report carries the session fields from
		// appContext.
		List<String> pkgNames = readDbApkUnReport();
		if (pkgNames != null && pkgNames.size() != 0) {
			UserConnection.reportDownApk(appContext.sid,
							appContext.netType,
							appContext.id,
							appContext.HASH,
							appContext.APPVERSION,
							this,
							pkgNames);
		}
		appContext.tencrmEnd = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The && binds first: a changed message flag with no usable SD card, for example, does not
		// reload, but IS_JUMP_TO_MSG alone always reloads.
		if (AppContext.MSG_DATA_CHANGE && CrmUtil.IsCanUseSdCard() || AppContext.IS_JUMP_TO_MSG) {
			getMsgData();
			AppContext.MSG_DATA_CHANGE = false;
		}
		// Opens the message screen once, then clears the flag so that the next resume stays here.
		if (AppContext.IS_JUMP_TO_MSG) {
			Intent it = new Intent();
			it.setClass(this, Message.class);
			startActivity(it);
			AppContext.IS_JUMP_TO_MSG = false;
		}
	}

	@Override
	public void onBackPressed() {
		if (!isExit) {
			// 正常退出
			Toast.makeText(this, "再按一次可退出程序", Toast.LENGTH_SHORT).show();
			isExit = true;
			if (tExit != null) {
				if (exitTimerTask != null) {
					// A cancelled TimerTask cannot be scheduled again, so any pending task is
					// cancelled and a new one replaces it for the new 2000 ms window.
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				tExit.schedule(exitTimerTask, 2000);
			}
		} else {
			isExit = false;
			// A second press within the window kills the background processes of the app's package
			// and then does the normal back action.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.killBackgroundProcesses("com.talvonor.market");
			super.onBackPressed();
		}
	}

	public class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			isExit = false;
		}
	}

	/**
	 * 提取未上报的apk信息
	 **/
	private List<String> readDbApkUnReport() {
		// Each row's column 1 is collected, newest _id first; on an error the rows read so far are
		// returned, so the result is never null.
		List<String> apkNames = new ArrayList<String>();
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor mcursor = null;

		try {
			mcursor = db.query("software_installed", null, null, null, null, null,
							"_id DESC");
			while (mcursor.moveToNext()) {
				apkNames.add(mcursor.getString(1));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (mcursor != null) {
				mcursor.close();
			}
			db.close();
		}
		return apkNames;
	}

	/** 上报完数据删除report表中数据 **/
	private void deleteApkInstalledData() {
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			// A null where clause deletes every row in the table.
			db.delete("software_installed", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

}
