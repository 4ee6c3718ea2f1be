/*
 * Shows one category of market apps in a grid. The grid is filled either from a cached JSON
 * response for the category URL or from a network request whose HttpListener callbacks fill the
 * same list. Each ApkBean carries a status code that compareApkInstalled derives from downloaded
 * APK files, installed packages and active downloads. onItemClick uses that status to choose
 * between open, download, install, pause and update. mApkList is shared by the adapter, the tap
 * handlers and the download Handler, so status changes reach the grid through notifyDataSetChanged
 * or through direct writes into visible row views. onResume derives the statuses again, so
 * installs made while the screen was away show up when it returns.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.adapter.HotSoftListViewAdapter;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.app.LocalMarketOperat;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.download.DownloadItem;
import com.talvonor.market.download.DownloadManager;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.JsonParse;
import com.talvonor.market.util.NetWorkConnect;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Status codes used here, as the code's own comments name them: 0 installed (tap opens), 1
 * downloading (tap pauses), 2 waiting, 3 paused (tap resumes), 7 download finished, 8 APK file on
 * disk (tap installs), 10 newer version available (tap updates).
 */
public class AppCategory extends BaseActivity implements HttpListener, AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {

    private String title;
    private String url;
    private String tabOne;
    private GridView mGridView;
    private HotSoftListViewAdapter mHotSoftListViewAdapter;
    /**
     * Read from the "search" extra; a value of 1 keeps the search icon out of the action bar.
     */
    private int searchboolean;
    PackageManager pm;
    private List<ApkBean> mApkList;
    private Button btnAllDown;
    /**
     * Installed packages as held by AppContext and read again in onResume; a null list makes
     * compareApkInstalled skip the installed check.
     */
    private List<PackageInfo> mPackageInfos;
    /**
     * Names of APK files already in Constants.SOFT_PATH, compared against each bean's apkName to
     * find status 8.
     */
    private List<String> downedApkNames;
    private LinearLayout pageNotNetWork;
    private AppContext appContext;
    private ProgressBar mProgressBar;
    private LocalMarketOperat localMarketOperat;

    /**
     * The inflated root gets its background before initView looks up its child views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LinearLayout.inflate(this, R.layout.page_hot_soft, null);
        setContentView(v);
        v.setBackgroundResource(R.drawable.customer_service_bg);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        tabOne = intent.getStringExtra("tab_one");
        searchboolean = intent.getIntExtra("search", 0);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        pm = getPackageManager();
        mProgressBar = (ProgressBar) findViewById(R.id.soft_loading_pre);
        pageNotNetWork = (LinearLayout) findViewById(R.id.page_not_net_work);
        btnAllDown = (Button) findViewById(R.id.btn_all_down);
        // Only the "one" tab gets the download-all button, drawn at alpha 150 of 255.
        if ("one".equals(tabOne)) {
            btnAllDown.getBackground().setAlpha(150);
            btnAllDown.setVisibility(View.VISIBLE);
        } else {
            btnAllDown.setVisibility(View.GONE);
        }
        mApkList = new ArrayList<ApkBean>();
        appContext = AppContext.getAppContext(this);
        CrmUtil.checkLan(appContext);
        mPackageInfos = appContext.getMpackInfos();
        // Registering this handler lets download progress messages reach handleMessage below.
        appContext.setApkDownHandler(handler);
        mHotSoftListViewAdapter = new HotSoftListViewAdapter(mApkList, this);
        mGridView = (GridView) findViewById(R.id.page_hot_listview);
        mGridView.setAdapter(mHotSoftListViewAdapter);
        mGridView.setOnItemClickListener(this);
        localMarketOperat = new LocalMarketOperat(this);
        // Must be filled before any compareApkInstalled call, since that method iterates it.
        downedApkNames = CrmUtil.getDownedApkName(Constants.SOFT_PATH);
        // cached list is used for up to 30 minutes
        if ((System.currentTimeMillis() - UserProfile.getCommonTime()) < 1800000L && UserProfile.getCommon(url) != null) {
            if (UserProfile.getCommon(url) != null) {
                mProgressBar.setVisibility(View.GONE);
                pageNotNetWork.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mApkList.clear();
                // Cached JSON goes through the same steps as onSuccess: replace the list, derive
                // statuses, sort, refresh.
                List<ApkBean> apkBeans = JsonParse.parseGetSoftNecessary(UserProfile.getCommon(url));
                mApkList.addAll(apkBeans);
                compareApkInstalled(mApkList, mPackageInfos);
                CompaSoftList();
                mHotSoftListViewAdapter.notifyDataSetChanged();
            } else {
                UserConnection.getAppCategory(this, url, this);
            }
        } else {
            // The request reports back through onBegin, then onSuccess or onFailure, then
            // onFinish.
            UserConnection.getAppCategory(this, url, this);
        }

        // On a mobile connection a dialog is shown as well; the request above has already been
        // started.
        if (NetWorkConnect.isMobileConnected(this)) {
            UiHelp.dialog(this);
        }
        btnAllDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts every item whose status is 3. The size is read once, which holds because
                // the loop changes only statuses, not the list length.
                int apklistSize = mApkList.size();
                ApkBean apkbean;
                for (int i = 0; i < apklistSize; i++) {
                    apkbean = mApkList.get(i);
                    if (3 == apkbean.getApkstatus()) {
                        DownloadManager down = DownloadManager.getInstances(AppCategory.this);
                        // compareApkInstalled keeps this 2 unless a downloaded file, an installed
                        // package or an active download item for the same package matches.
                        mApkList.get(i).setApkstatus(2);
                        down.download(apkbean);
                        compareApkInstalled(mApkList, mPackageInfos);
                        mHotSoftListViewAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    @Override
    public void onBegin(int type) {
        mProgressBar.setVisibility(View.VISIBLE);
        pageNotNetWork.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int type, Object object) {
        mProgressBar.setVisibility(View.GONE);
        pageNotNetWork.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        // Results replace the list rather than append, so retries never duplicate rows.
        mApkList.clear();
        mApkList.addAll((List<ApkBean>) object);
        compareApkInstalled(mApkList, mPackageInfos);
        CompaSoftList();
        mHotSoftListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int type, Object erorCode) {
        mProgressBar.setVisibility(View.GONE);
        pageNotNetWork.setVisibility(View.VISIBLE);
        // Tapping the no-network page repeats the same request for url.
        pageNotNetWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserConnection.getAppCategory(AppCategory.this, url, AppCategory.this);
            }
        });
    }

    @Override
    public void onFinish(int type) {
        mProgressBar.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search icon is added unless the search extra was 1; its clicks go to
        // onMenuItemClick.
        if (searchboolean != 1)
            menu.add("").setIcon(R.drawable.search_1).setOnMenuItemClickListener(this).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent mintent = new Intent(this, Search.class);
        startActivity(mintent);
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mApkList directly, which lines up with the grid because the adapter was
        // built on this same list.
        ApkBean apkbean = mApkList.get(position);
        if (apkbean.getApkstatus() == 0) {//打开
            try {
                UiHelp.openSoftware(this, apkbean.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "程序打不开!", Toast.LENGTH_SHORT).show();
            }
        } else if (3 == apkbean.getApkstatus()) {//继续下载
            ((TextView) (view.findViewById(R.id.action_name))).setText("等待中...");
            // The row text changes at once; status 2 and the grid refresh follow once the download
            // is queued.
            MobclickAgent.onEvent(this, "APKDown", mApkList.get(position).getApkName());
            DownloadManager down = DownloadManager.getInstances(this);
            apkbean.setItemPosition(position);
            mApkList.get(position).setApkstatus(2);
            down.download(apkbean);
            mHotSoftListViewAdapter.notifyDataSetChanged();
        } else if (8 == apkbean.getApkstatus()) {//安装
            // The path is SOFT_PATH, a separator, the apkName and ".apk"; apkName "Foo" gives
            // SOFT_PATH/Foo.apk, handed to the package installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(
                            Constants.SOFT_PATH + File.separator + apkbean.getApkName()
                                    + ".apk")),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (1 == apkbean.getApkstatus()) {//暂停
            // Pausing happens only while a mobile connection is reported; on any other connection
            // this tap changes nothing.
            if (NetWorkConnect.isMobileConnected(this)) {
                DownloadManager down = DownloadManager.getInstances(this);
                apkbean.setApkstatus(3);
                down.pause(apkbean);
                mHotSoftListViewAdapter.notifyDataSetChanged();
            }
        } else if (10 == apkbean.getApkstatus()) {//更新
            ((TextView) (view.findViewById(R.id.action_name))).setText("等待中...");
            // Updating follows the resume path: the bean is downloaded anew with status 2.
            MobclickAgent.onEvent(this, "APKDown", mApkList.get(position).getApkName());
            DownloadManager down = DownloadManager.getInstances(this);
            apkbean.setItemPosition(position);
            mApkList.get(position).setApkstatus(2);
            down.download(apkbean);
            mHotSoftListViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Status pass with another precedence: a downloaded file gives 8, an active download gives 2,
     * and an installed package gives 0 last, so it wins; installed versions are not compared.
     */
    private void compareApkInstalled3(List<ApkBean> mApkList, List<PackageInfo> mPackageInfos) {
        int apklistSize = mApkList.size();
        for (int i = 0; i < apklistSize; i++) {
            ApkBean tempApk = mApkList.get(i);
            for (String apkFileName : downedApkNames) {
                if (tempApk.getApkName().equals(apkFileName)) {
                    tempApk.setApkstatus(8);
                }
            }
            if (DownloadManager.getInstances(this).getArrayListOfDownloadItems() != null) {
                for (DownloadItem downloadItem : DownloadManager.getInstances(this).getArrayListOfDownloadItems()) {
                    if (tempApk.getPackageName().equals(downloadItem.getApkBean().getPackageName()) && downloadItem.getStatus() == 1) {
                        tempApk.setApkstatus(2);
                    }
                }
            }
            if (mPackageInfos != null) {
                int packSize = mPackageInfos.size();
                for (int j = 0; j < packSize; j++) {
                    String installedApkPkg = mPackageInfos.get(j).packageName;
                    if (tempApk.getPackageName().equals(installedApkPkg)) {
                        tempApk.setApkstatus(0);// 0代表已经安装
                    }
                }
            }
        }
    }

    /**
     * Three passes run in order, and the last match wins. A matching downloaded file sets 8. An
     * installed package with the same name sets 10 if the server versionCode is greater, else 0. A
     * download item in status 1 for the package sets 2. For example, versionCode "7" with a file
     * on disk and version 5 installed ends at 10. Beans matching none keep their old status.
     */
    private void compareApkInstalled(List<ApkBean> mApkList, List<PackageInfo> mPackageInfos) {
        int apklistSize = mApkList.size();
        for (int i = 0; i < apklistSize; i++) {
            ApkBean tempApk = mApkList.get(i);
            for (String apkFileName : downedApkNames) {
                if (tempApk.getApkName().equals(apkFileName)) {
                    tempApk.setApkstatus(8);
                }
            }
            if (mPackageInfos != null) {
                int packSize = mPackageInfos.size();
                for (int j = 0; j < packSize; j++) {
                    String installedApkPkg = mPackageInfos.get(j).packageName;
                    if (tempApk.getPackageName().equals(installedApkPkg)) {
                        // versionCode arrives as a string; a non-numeric value makes
                        // Integer.parseInt throw NumberFormatException.
                        int tempversionCode = Integer.parseInt(tempApk.getVersionCode());
                        if (tempversionCode > mPackageInfos.get(j).versionCode) {
                            tempApk.setApkstatus(10);//需要更新
                        } else {
                            tempApk.setApkstatus(0);// 0代表已经安装
                        }
                    }
                }
            }
            // Download items come from the DownloadManager instance for each bean; a null list
            // skips this pass.
            if (DownloadManager.getInstances(this).getArrayListOfDownloadItems() != null) {
                for (DownloadItem downloadItem : DownloadManager.getInstances(this).getArrayListOfDownloadItems()) {
                    if (tempApk.getPackageName().equals(downloadItem.getApkBean().getPackageName()) && downloadItem.getStatus() == 1) {
                        tempApk.setApkstatus(2);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getAllApps runs and the downloaded file names are read again before the recompute, so
        // statuses reflect the state when the screen returns.
        localMarketOperat.getAllApps(this);
        downedApkNames = CrmUtil.getDownedApkName(Constants.SOFT_PATH);
        mPackageInfos = appContext.getMpackInfos();
        compareApkInstalled(mApkList, mPackageInfos);
        if (mHotSoftListViewAdapter != null) {
            mHotSoftListViewAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onResume(this);
    }


    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    Handler handler = new Handler() {

        //接收新消息调用此方法
        @Override
        public void handleMessage(android.os.Message msg) {
            // Each message carries a serialized DownloadItem under "downloadItem"; its bean is
            // matched to the list by package name.
            DownloadItem downloadItem = (DownloadItem) msg.getData().getSerializable("downloadItem");
            ApkBean downApkBean = downloadItem.getApkBean();
            // position stays 0 when no bean matches, and the last match wins if a package appears
            // twice.
            int position = 0;
            ApkBean apkBean;
            int apklistSize = mApkList.size();
            for (int i = 0; i < apklistSize; i++) {
                apkBean = mApkList.get(i);
                if (downApkBean.getPackageName().equals(apkBean.getPackageName())) {
                    position = i;
                }
            }

            if (mGridView != null) {
                // Only rows currently laid out are scanned, matched by their shown app name; a row
                // scrolled off screen gets no change here.
                for (int i = 0, mGridViewSize = mGridView.getChildCount(); i < mGridViewSize; i++) {
                    TextView apk_name = (TextView) mGridView.getChildAt(i).findViewById(R.id.item_name);
                    if (downApkBean.getApkName().equals(apk_name.getText().toString())) {
                        TextView textView = (TextView) mGridView.getChildAt(i).findViewById(R.id.action_name);
                        switch (downloadItem.getStatus()) {
                            case 0://正在下载
                                textView.setText(downloadItem.getProgress() + "%");
                                mApkList.get(position).setApkstatus(1);
                                mApkList.get(position).setHasDownload(downloadItem.getProgress() + "%");
                                break;
                            case 2://下载完毕
                                textView.setText("打开");
                                mApkList.get(position).setApkstatus(7);
                                break;
                            default:
                                break;
                        }

                        // Reaching 100 sets 8, then the full status pass runs, so an APK that is
                        // also installed ends at 0 or 10 instead.
                        if (downloadItem.getProgress() == 100) {
                            mApkList.get(position).setApkstatus(8);
                            compareApkInstalled(mApkList, mPackageInfos);
                            mHotSoftListViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Sorts twice, first by status descending, then by sequence ascending. Collections.sort is
     * stable, so the final order is by sequence, with ties kept in descending status. Sequences
     * 1,1,2 with statuses 0,10,3 become (1,10), (1,0), (2,3).
     */
    private void CompaSoftList() {
        if (!mApkList.isEmpty()) {
            Collections.sort(mApkList, new Comparator<ApkBean>() {

                @Override
                public int compare(ApkBean lhs, ApkBean rhs) {
                    return lhs.getApkstatus() > rhs.getApkstatus() ? -1 : (lhs.getApkstatus() == rhs.getApkstatus() ? 0 : 1);
                }
            });
        }
        if (!mApkList.isEmpty()) {
            Collections.sort(mApkList, new Comparator<ApkBean>() {

                @Override
                public int compare(ApkBean lhs, ApkBean rhs) {
                    return lhs.getSequence() > rhs.getSequence() ? 1 : (lhs.getSequence() == rhs.getSequence() ? 0 : -1);
                }
            });
        }
    }


}
