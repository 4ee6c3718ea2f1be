/*
 * Splash screen that shows a cached background image and logo, starts the background service, logs
 * the user in and then, on the first timer tick, opens the welcome screen on a first install or
 * the main screen otherwise. The login result chains further requests: login success runs oUpdate,
 * and a login failure with code E0004 registers the user and then logs in again. The Timer thread
 * only posts message 1, so jumpToMain runs on the UI thread through the handler. When the version
 * result reports a new app, the timer is cancelled and navigation waits on the update dialog's
 * buttons instead of the tick.
 */
package com.talvonor.market.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.app.LocalMarketOperat;
import com.talvonor.market.bean.STabBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.service.TenCRMService;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.UiHelp;
import com.talvonor.market.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Loading extends BaseActivity implements HttpListener {
	private Timer			timer;
	private byte[]			data	= null;
	private ImageView		image_loading;
	private ImageView		image_logo;
	private Bitmap			imageLoading;
	private List<STabBean>	sTabList;
	private AppContext		appContext;
	LocalMarketOperat		localMarketOperat;

	/**
	 * Created during activity construction, so it is bound to the UI thread's looper. Message 1
	 * navigates away, then cancels and nulls the timer so later checks skip it.
	 */
	final Handler			handler	= new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
												case 1 :
													CrmLog.LOG("time ", "time = 10000");
													jumpToMain();
													if (timer != null) {
														timer.cancel();
														timer = null;
													}
													break;
												default :
													break;
											}
										}
									};
	/**
	 * Runs on the Timer's own thread, where starting activities is not allowed, so it only posts
	 * message 1 to the handler.
	 */
	TimerTask				task	= new TimerTask() {
										@Override
										public void run() {
											android.os.Message message = new android.os.Message();
											message.what = 1;
											handler.sendMessage(message);
										}
									};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_loading, null);
		setContentView(view);
		CrmUtil.createPath(Constants.ROOT_PATH);
		image_loading = (ImageView) view.findViewById(R.id.image_cache);
		image_logo = (ImageView) view.findViewById(R.id.loading_logo);
		// createFromPath gives null when the cached file is missing or cannot be decoded, and the
		// layout's own image then stays.
		Drawable drawable = Drawable.createFromPath(Constants.IMAGE_CACHAE);
		if (drawable != null) {
			image_loading.setImageDrawable(drawable);
		}
		// decodeFile returns null when no logo has been cached yet, so the bundled asset logo is
		// used instead.
		Bitmap bitmap = BitmapFactory.decodeFile(Constants.IMAGE_CACHAE2);
		if (bitmap != null) {
			image_logo.setImageBitmap(bitmap);
		} else {
			Bitmap logoBitmap = CrmUtil.getImageFromAssetsFile("preview_logo.png", this);
			image_logo.setImageBitmap(logoBitmap);
		}
		// The context is initialised before getAppContext, the language check, the profile and the
		// login request below read it.
		AppContext.initAppContext(this);
		Intent intentService = new Intent(this, TenCRMService.class);
		intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intentService);
		localMarketOperat = new LocalMarketOperat(this);
		appContext = AppContext.getAppContext(this);
		CrmUtil.checkLan(appContext);
		UserProfile.init(appContext);
		// The same activity is passed as the listener, so the login result arrives in onSuccess or
		// onFailure with type 0.
		UserConnection.uLogin(this, this);
		timer = new Timer();
		// The first tick comes after 3000 ms, the same length as the fade-in below, and it repeats
		// every 3000 ms until something cancels the timer.
		timer.schedule(task, 3000, 3000);
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(3000);// 设置动画显示时间
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before the tick opens nothing.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBegin(int type) {
		super.onStart();
	}

	@Override
	public void onSuccess(int type, Object object) {
		// Request types handled here are 0 for login, 1 for registration, 3 for the version check
		// and 12 for the tab list; any other type is ignored.
		switch (type) {
			case 0 :
				// The login payload is shown as a toast, and only after that is the update check
				// started.
				String logincoin = (String) object;
				UiHelp.toast(Loading.this, logincoin);
				UserConnection.oUpdate(this, this);
				break;
			case 1 :
				// Success is read from the ISREGISTER flag on appContext, not from the payload;
				// logging in again sends the flow back through case 0.
				if (appContext.ISREGISTER) {
					// 注册成功
					UserConnection.uLogin(this, this);
				} else {
					// 注册失败
					CrmLog.LOG("u_reg----->", "注册失败");
				}
				break;
			case 3 :
				// get Version
				// Not once the tick has already moved on and finished this screen.
				if (appContext.HAS_NEW_APP && !isFinishing()) {
					if (timer != null) {
						timer.cancel();
					}
					checkUpdate();
				}
				break;
			case 12 :
				// The tab list is kept on appContext, since this screen may already have finished
				// when the reply arrives.
				sTabList = (List<STabBean>) object;
				appContext.setStabList(sTabList);
				break;
		}
	}

	@Override
	public void onFailure(int type, Object erorCode) {
		// Login failure clears ISLOGIN; only the code E0004 leads to registration, while a null or
		// any other code stops the flow here.
		String errorCode = (String) erorCode;
		switch (type) {
			case 0 :
				appContext.ISLOGIN = false;
				if (errorCode != null) {
					if (errorCode.equals("E0004")) {
						UserConnection.uRegister(this, this);
					}
				}
				break;
			case 1 :
				CrmLog.LOG("u_reg----->", "注册失败");
				break;
		}
	}

	@Override
	public void onFinish(int type) {
	}

	private void checkUpdate() {
		// The download address comes from appContext.NEW_APP_ADD, which is set before the type 3
		// result arrives.
		final UpdateManager mUpdateManager = new UpdateManager(this, appContext.NEW_APP_ADD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);// 设置图标
		builder.setTitle("下载更新");
		builder.setMessage(appContext.tenCrmUpdateMsg);
		// 更新
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download button does not navigate, so the splash stays open while
				// UpdateManager works.
				dialog.dismiss();
				mUpdateManager.checkUpdateInfo();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				jumpToMain();
			}
		});
		Dialog noticeDialog = builder.create();
		// Neither touching outside nor the back key closes the dialog, so navigation waits for one
		// of the two buttons.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/** jump to main Activity **/
	public void jumpToMain() {
		// Both the handler tick and the dialog's later button reach this method, and cancelling
		// here stops any further tick from calling it a second time.
		if (timer != null) {
			timer.cancel();
		}
		// The last login time is flushed to storage before the screen finishes.
		long time = System.currentTimeMillis();
		UserProfile.setLastLogin(time);
		UserProfile.flush();
		// The app report and the tab request are sent before finish, and their callbacks still
		// come back to this activity.
		List<PackageInfo> apks = localMarketOperat.getAllApps(this);
		UserConnection.reportAllApks(this, this, apks);
		UserConnection.getSTab(this, this);
		if (UserProfile.isFirstInstall()) {
			addShortcut();
			Intent intent = new Intent();
			intent.setClass(Loading.this, WelCome.class); // 第一次启动
			startActivity(intent);
			finish();
		} else {
			// Only on later launches; Main.getLoadingImg downloads new cover images only while
			// UserProfile.IsGetIcoverad() is false.
			UserProfile.setIsGetIcoverad();
			Intent intent = new Intent();
			intent.setClass(this, Main.class); // 不是第一次启动
			startActivity(intent);
			finish();
		}
	}

	private void addShortcut() {
		// Launcher broadcast for a home screen shortcut, sent only on a first install; the
		// duplicate extra set to false asks the launcher not to add a second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		// The shortcut targets this activity. For example, package com.talvonor.market with local
		// class name ui.Loading gives com.talvonor.market.ui.Loading.
		ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName() + "." + this.getLocalClassName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

}
