/*
 * Shows a grid of app entries fetched from a configured URL, either from a cached response under
 * 30 minutes old or through an HTTP request whose callbacks fill the list. compareApkInstalled
 * sets each entry's integer status from the downloaded APK files, the installed packages and the
 * download queue. CompaSoftList then reorders the list before the adapter refreshes. Taps and the
 * batch button act on that status to open, install, download or pause, and download progress
 * arrives through a Handler registered with the app context. setContext, setUrl,
 * setStabKeyvalueList and setTabOne must be called before the view is created, since initView
 * reads them all.
 */
package com.talvonor.market.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonor.market.R;
import com.talvonor.market.adapter.HotSoftListViewAdapter;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.app.LocalMarketOperat;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.bean.StabKeyValue;
import com.talvonor.market.download.DownloadItem;
import com.talvonor.market.download.DownloadManager;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.JsonParse;
import com.talvonor.market.util.NetWorkConnect;
import com.talvonor.market.util.RequestParamsGenerator;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用的fragment
 */
public class SoftPageFragment extends Fragment implements HttpListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Set by setContext; initView calls getPackageManager on it, so it must be set before
	 * onCreateView.
	 */
	private Context context;
	private LinearLayout pageNotNetWork;
	private GridView mGridView;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps the same list object.
	 */
	private List<ApkBean> mApkList;
	private Button btnAllDown;
	PackageManager pm;
	private ProgressBar mProgressBar;
	private TextView notNetWork;
	private HotSoftListViewAdapter mHotSoftListViewAdapter;
	/**
	 * Installed packages taken from appContext; reread on each onResume.
	 */
	private List<PackageInfo> mPackageInfos;
	private LocalMarketOperat localMarketOperat;
	/**
	 * APK file names found under Constants.SOFT_PATH; an entry whose apk name matches one of them
	 * is marked status 8.
	 */
	private List<String> downedApkNames;
	private String url;
	/**
	 * Decides whether the batch download button is shown; read only in initView.
	 */
	private boolean isTabOne;
	private List<StabKeyValue> stabKeyvalueList;
	private StabKeyValue stabKeyValue;
	private AppContext appContext;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setFragmentHandle() {

	}

	public void setTabOne(boolean isTabOne) {
		this.isTabOne = isTabOne;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<StabKeyValue> getStabKeyvalueList() {
		return stabKeyvalueList;
	}

	public void setStabKeyvalueList(List<StabKeyValue> stabKeyvalueList) {
		this.stabKeyvalueList = stabKeyvalueList;
	}

	/**
	 * Takes the installed package list from appContext at construction; onResume replaces it
	 * later.
	 */
	public SoftPageFragment() {
		super();
		appContext = AppContext.getAppContext(getActivity());
		mPackageInfos = appContext.getMpackInfos();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_hot_soft, container, false);
		initView(v);
		return v;
	}

	public void initView(View v) {
		pm = context.getPackageManager();
		mProgressBar=(ProgressBar)v.findViewById(R.id.soft_loading_pre);
		pageNotNetWork = (LinearLayout) v.findViewById(R.id.page_not_net_work);
		notNetWork = (TextView) v.findViewById(R.id.marketconn);
		btnAllDown = (Button) v.findViewById(R.id.btn_all_down);
		// Only when isTabOne is set is the batch button shown, drawn with alpha 150 out of 255.
		if (isTabOne) {
			btnAllDown.getBackground().setAlpha(150);
			btnAllDown.setVisibility(View.VISIBLE);
		} else {
			btnAllDown.setVisibility(View.GONE);
		}
		localMarketOperat = new LocalMarketOperat(getActivity());
		downedApkNames = CrmUtil.getDownedApkName(Constants.SOFT_PATH);
		mApkList = new ArrayList<ApkBean>();
		// Registers the handler so download progress messages reach this fragment; onDestroy
		// removes it.
		appContext.setApkDownHandler(handler);
		mHotSoftListViewAdapter = new HotSoftListViewAdapter(mApkList, context);
		mGridView = (GridView) v.findViewById(R.id.page_hot_listview);
		mGridView.setAdapter(mHotSoftListViewAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);

		btnAllDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enqueues every entry whose status is 3, marking each as 2 first; the recompare
				// after each enqueue lets entries whose queue item has status 1 take status 2.
				for (int i = 0; i < mApkList.size(); i++) {
					ApkBean apkbean = mApkList.get(i);
					if (3 == apkbean.getApkstatus()) {
						DownloadManager down = DownloadManager
								.getInstances(getActivity());
						mApkList.get(i).setApkstatus(2);
						down.download(apkbean);
						compareApkInstalled(mApkList, mPackageInfos);
						mHotSoftListViewAdapter.notifyDataSetChanged();
					}
				}

			}
		});
		
		// The request parameters are appended to the URL, so this string also serves as the cache
		// key passed to UserProfile.getCommon.
		String softUrl = getUrl()+"?"+ RequestParamsGenerator.getSoftNecessary(context, getStabKeyvalueList());
		// The cached response is used only when the shared cache time is less than 1800000 ms (30
		// minutes) old and an entry exists for this key; otherwise the network request runs and
		// its result arrives in onSuccess or onFailure.
		if (System.currentTimeMillis()-UserProfile.getCommonTime()<1800000L&&UserProfile.getCommon(softUrl) != null) {
			if (UserProfile.getCommon(softUrl) != null) {
				mProgressBar.setVisibility(View.GONE);
				pageNotNetWork.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mApkList.clear();
				List<ApkBean> apkBeans = JsonParse
						.parseGetSoftNecessary(UserProfile.getCommon(softUrl));
				mApkList.addAll(apkBeans);
				// Statuses are set before sorting because the first sort in CompaSoftList orders
				// by status.
				compareApkInstalled(mApkList, mPackageInfos);
				CompaSoftList();
				mHotSoftListViewAdapter.notifyDataSetChanged();
			} else {
				UserConnection.getSoftNecessary(getActivity(), getUrl(), this,
						getStabKeyvalueList());
			}
		} else {
			UserConnection.getSoftNecessary(getActivity(), getUrl(), this,
					getStabKeyvalueList());
		}
	}

	@Override
	public void onBegin(int type) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(int type, Object object) {
		mProgressBar.setVisibility(View.GONE);
		pageNotNetWork.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mApkList.clear();
		// The callback object is cast unchecked to a list of ApkBean; the steps that follow mirror
		// the cached path in initView.
		mApkList.addAll((List<ApkBean>) object);
		compareApkInstalled(mApkList, mPackageInfos);
		CompaSoftList();
		mHotSoftListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int type, Object erorCode) {
		mProgressBar.setVisibility(View.GONE);
		pageNotNetWork.setVisibility(View.VISIBLE);
		notNetWork.setText("网络不给力!");
		// Turns the error page into a retry control that sends the same request again with this
		// fragment as listener.
		pageNotNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserConnection.getSoftNecessary(getActivity(), getUrl(),
						SoftPageFragment.this, getStabKeyvalueList());
			}
		});
	}

	@Override
	public void onFinish(int type) {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Handles download updates: finds the entry by package name, then finds the visible grid cell
	 * whose name text matches, and updates both.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 收到了下载广播数据更新ui
			Bundle bundle = msg.getData();
			DownloadItem downloadItem = (DownloadItem) bundle
					.getSerializable("downloadItem");
			ApkBean downApkBean = downloadItem.getApkBean();
			// 遍历mApkList 找出相同的packageName

			int positionInApkList = 0;
			// There is no break, so when several entries share a package name the last one wins.
			for (int i = 0; i < mApkList.size(); i++) {
				ApkBean apkBean = mApkList.get(i);
				if (downApkBean.getPackageName().equals(
						apkBean.getPackageName())) {
					positionInApkList = i;
				}
			}
			if (mGridView != null) {
				// Only cells currently attached to the grid are visited, so an entry scrolled off
				// screen gets no text or status change here.
				for (int i = 0; i < mGridView.getChildCount(); i++) {
					TextView apk_name = (TextView) mGridView.getChildAt(i)
							.findViewById(R.id.item_name);
					if (downApkBean.getApkName().equals(
							apk_name.getText().toString())) {
						TextView textView = (TextView) mGridView.getChildAt(i)
								.findViewById(R.id.action_name);
						// Download status 0 shows the progress (for example 42 becomes "42%") and
						// sets the entry to 1; download status 2 shows "打开" and sets the entry to
						// 7.
						switch (downloadItem.getStatus()) {
						case 0:// 下载中
							textView.setText(downloadItem.getProgress() + "%");
							mApkList.get(positionInApkList)
									.setApkstatus(1);
							mApkList.get(positionInApkList).setHasDownload(
									downloadItem.getProgress() + "%");
							break;
						case 2:
							textView.setText("打开");
							mApkList.get(positionInApkList).setApkstatus(7);
							break;
						default:
							break;
						}
						// At 100 percent the entry is set to 8, the downloaded file names are
						// rescanned and the statuses are recomputed, so installed or queued state
						// can still override the 8.
						if (downloadItem.getProgress() == 100) {
							mApkList.get(positionInApkList).setApkstatus(8);
							downedApkNames = CrmUtil
									.getDownedApkName(Constants.SOFT_PATH);
							compareApkInstalled(mApkList, mPackageInfos);
							mHotSoftListViewAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * 更新列表的状态
	 * 
	 * @param mApkList
	 *            要下载的列表
	 * @param mPackageInfos
	 *            已安装的列表
	 */
	private void compareApkInstalled(List<ApkBean> mApkList,
			List<PackageInfo> mPackageInfos) {
		// Checks run in a fixed order and later ones overwrite earlier ones: a downloaded file
		// gives 8; an installed package gives 10 if the offered version is higher and 0 otherwise;
		// a queue item for the same package with status 1 gives 2.
		for (int i = 0; i < mApkList.size(); i++) {
			ApkBean tempApk = mApkList.get(i);
			for (String apkFileName : downedApkNames) {
				if (tempApk.getApkName().equals(apkFileName)) {
					tempApk.setApkstatus(8);
				}
			}
			if (mPackageInfos != null) {
				for (int j = 0; j < mPackageInfos.size(); j++) {
					String installedApkPkg = mPackageInfos.get(j).packageName;
					if (tempApk.getPackageName().equals(installedApkPkg)) {
						// For example, offered "5" against installed 4 gives 10, while offered "4"
						// gives 0; a version string that is not a decimal integer makes parseInt
						// throw NumberFormatException.
						int tempversionCode = Integer.parseInt(tempApk
								.getVersionCode());
						if (tempversionCode > mPackageInfos.get(j).versionCode) {
							tempApk.setApkstatus(10);
						} else {
							tempApk.setApkstatus(0);
						}
					}
				}
			}
			// 更新落单中的状态
			if (DownloadManager.getInstances(context)
					.getArrayListOfDownloadItems() != null) {
				for (DownloadItem downloadItem : DownloadManager
						.getInstances(context).getArrayListOfDownloadItems()) {
					if (tempApk.getPackageName().equals(
							downloadItem.getApkBean().getPackageName())
							&& downloadItem.getStatus() == 1) {
						tempApk.setApkstatus(2);
					}
				}
			}
		}
	}

	/**
	 * 为应用排序
	 */
	private void CompaSoftList() {
		if (!mApkList.isEmpty()) {
			// The first sort puts higher statuses first. Collections.sort is stable, so the second
			// sort by ascending sequence keeps that status order among equal sequences: sequences
			// 1,1,2 with statuses 0,10,8 end as (1,10),(1,0),(2,8).
			Collections.sort(mApkList, new Comparator<ApkBean>() {
				@Override
				public int compare(ApkBean lhs, ApkBean rhs) {
					return lhs.getApkstatus() > rhs.getApkstatus() ? -1
							: (lhs.getApkstatus() == rhs.getApkstatus() ? 0 : 1);
				}
			});
		}
		if (!mApkList.isEmpty()) {
			Collections.sort(mApkList, new Comparator<ApkBean>() {
				@Override
				public int compare(ApkBean lhs, ApkBean rhs) {
					return lhs.getSequence() > rhs.getSequence() ? 1 : (lhs
							.getSequence() == rhs.getSequence() ? 0 : -1);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrmLog.LOG_I("mApkList size", "mApkList size : " + mApkList.size());
		// The action depends on the status of the tapped entry: 0 opens the installed app, 3 and
		// 10 enqueue a download, 8 opens the installer and 1 pauses; other statuses do nothing.
		ApkBean apkbean = mApkList.get(position);
		if (apkbean.getApkstatus() == 0) {
			// 开始打开应用
			try {
				UiHelp.openSoftware(context, apkbean.getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Shown when UiHelp.openSoftware throws NameNotFoundException for the package.
				Toast.makeText(getActivity(), "程序打不开!", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (3 == apkbean.getApkstatus()) {
			TextView textView = (TextView) view.findViewById(R.id.action_name);
			textView.setText("等待中...");
			MobclickAgent.onEvent(getActivity(), "APKDown", mApkList.get(
					position).getApkName());
			DownloadManager down = DownloadManager.getInstances(getActivity());
			// The position is stored on the bean before the download starts, and the status is set
			// to 2 so the cell shows the waiting state until progress arrives.
			apkbean.setItemPosition(position);
			mApkList.get(position).setApkstatus(2);
			down.download(apkbean);
			mHotSoftListViewAdapter.notifyDataSetChanged();
		} else if (8 == apkbean.getApkstatus()) {
			// 启动安装页面
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The file path is SOFT_PATH joined with the apk name plus ".apk"; for example, the
			// name Foo gives SOFT_PATH/Foo.apk.
			intent.setDataAndType(
					Uri.fromFile(new File(Constants.SOFT_PATH + File.separator
							+ apkbean.getApkName() + ".apk")),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (1 == apkbean.getApkstatus()) {
			// Pausing happens only on a mobile data connection; otherwise the tap has no effect.
			if (NetWorkConnect.isMobileConnected(context)) {
				DownloadManager down = DownloadManager
						.getInstances(getActivity());
				apkbean.setApkstatus(3);
				down.pause(apkbean);
				mHotSoftListViewAdapter.notifyDataSetChanged();
			}
		} else if (10 == apkbean.getApkstatus()) {
			TextView textView = (TextView) view.findViewById(R.id.action_name);
			textView.setText("等待中...");
			MobclickAgent.onEvent(getActivity(), "APKDown", mApkList.get(
					position).getApkName());
			DownloadManager down = DownloadManager.getInstances(getActivity());
			apkbean.setItemPosition(position);
			mApkList.get(position).setApkstatus(2);
			down.download(apkbean);
			mHotSoftListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CrmLog.LOG(getActivity(), "requestCode : " + requestCode
				+ "\nresultCode : " + resultCode + "\n data :"
				+ (data == null ? null : data.getAction()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CrmLog.LOG(getActivity(), "onAttach ");
	}

	@Override
	public void onResume() {
		//再次刷新
		super.onResume();
		// Rereads the installed list and downloaded files each time the screen resumes, so
		// installs or deletions made elsewhere change the statuses.
		localMarketOperat.getAllApps(getActivity());
		//更新mPackageInfos
		mPackageInfos = appContext.getMpackInfos();
		downedApkNames = CrmUtil.getDownedApkName(Constants.SOFT_PATH);
		compareApkInstalled(mApkList, mPackageInfos);
		// The adapter exists only after initView has run.
		if (mHotSoftListViewAdapter != null) {
			mHotSoftListViewAdapter.notifyDataSetChanged();
		}
		CrmLog.LOG(getActivity(), "onResume ");
	}

	@Override
	public void onPause() {
		super.onPause();
		CrmLog.LOG(getActivity(), "onPause ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in initView.
		appContext.deleteApkDownHandler();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
