/*
 * Checks what each app row offers as its state changes on the list, search and software center
 * screens, and drives the download manager, each on a fresh simulated phone. The helpers find a
 * row in the current screen's grid by the text of its name view. They then read that row's action
 * label or click it. Requests the app sent are read back from phone.posted, and intents that leave
 * the app, such as installers, from phone.outside. Files under Constants.SOFT_PATH are made and
 * measured directly to set up and check downloads.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.download.DownloadManager;
import com.talvonor.market.store.DataBaseManager;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.util.Constants;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, app lists, the software center and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/**
	 * The list id is carried in the url's query as JSON text. The cache test opens this exact url
	 * twice and compares the number of posted requests.
	 */
	private static final String GAMES = "http://api.example:9000/api.php?s_applist={\"list_id\":\"game\"}";
	/**
	 * JUnit builds a new instance for each test, so every test gets its own phone. The number is
	 * 85 followed by up to 13 digits of the clock modulo 10^13, so runs rarely repeat it.
	 */
	private final Phone phone = Phone.fresh("85" + (System.nanoTime() % 10000000000000L));

	/**
	 * Returns only once the grid has a row, so callers can read labels at once. A null tabOne
	 * leaves the download-all button hidden.
	 */
	private AppCategory list(String url, String tabOne) {
		AppCategory list = phone.open(new Intent(phone.app, AppCategory.class).putExtra("title", "单机游戏")
				.putExtra("url", url).putExtra("tab_one", tabOne));
		phone.until("the apps", () -> grid().getChildCount() > 0);
		return list;
	}

	/**
	 * Looked up on phone.current at every call, so after another screen opens it names that
	 * screen's grid.
	 */
	private GridView grid() {
		return (GridView) phone.current.findViewById(R.id.page_hot_listview);
	}

	/** The action label of the row that shows this app's name. */
	private String label(String name) {
		// Only rows the grid has laid out are scanned, and names must match exactly. An absent row
		// gives null, which some waits read as not shown yet.
		for (int i = 0; i < grid().getChildCount(); i++) {
			View row = grid().getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
				return ((TextView) row.findViewById(R.id.action_name)).getText().toString();
			}
		}
		return null;
	}

	private void tap(String name) {
		for (int i = 0; i < grid().getChildCount(); i++) {
			View row = grid().getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
				grid().performItemClick(row, i, i);
				return;
			}
		}
		// A name that no row shows fails the test here, with that name as the message.
		throw new AssertionError(name);
	}

	/**
	 * The version code decides the linkup label: with 10 the row reads 更新 and with 15 it reads 打开.
	 * So the list takes 10 as older than what it offers, and 15 as not older.
	 */
	private static void install(Phone phone, String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = phone.app.getPackageCodePath();
		shadowOf(phone.app.getPackageManager()).installPackage(info);
	}

	@Test
	public void searchShowsKeysAsksForTextAndOpensResults() {
		phone.home();
		Search search = phone.open(new Intent(phone.app, Search.class));
		GridView keys = (GridView) search.findViewById(R.id.search_listview);
		phone.until("the hot keys", () -> keys.getAdapter() != null && keys.getAdapter().getCount() == 5);
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索框不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_text_search)).setText("球");
		search.findViewById(R.id.search_btn).performClick();
		// Robolectric only records started activities, so the test opens the recorded intent
		// itself. The typed text travels as its title extra.
		Intent typed = shadowOf(search).getNextStartedActivity();
		assertEquals("球", typed.getStringExtra("title"));
		phone.open(typed);
		phone.until("the results", () -> grid().getChildCount() == 1);
		assertEquals("下载", label("跳跳球"));
		// The view is null, so the key's click handler works from the position alone.
		keys.performItemClick(null, 0, 0);
		Intent key = shadowOf(search).getNextStartedActivity();
		assertEquals("天气", key.getStringExtra("title"));
		assertEquals(1, key.getIntExtra("search", 0));
		phone.open(key);
		phone.until("the key's results", () -> grid().getChildCount() == 1 && label("天天天气") != null);
		((EditText) search.findViewById(R.id.edit_text_search)).setText("\"球\"");
		search.findViewById(R.id.search_btn).performClick();
		phone.open(shadowOf(search).getNextStartedActivity());
		// Quotes typed into the box reach the request body escaped with backslashes, not stripped.
		phone.until("the quoted key", () -> phone.posted.stream().anyMatch(p -> p.contains("\"key\":\"\\\"球\\\"\"}")));
	}

	@Test
	public void listLabelsFollowStatusAndIsCachedForHalfAnHour() throws Exception {
		install(phone, "com.example.linkup", 10);
		phone.home();
		new File(Constants.SOFT_PATH).mkdirs();
		// The empty file is enough: its presence, not its content, turns the row to 打开, and
		// tapping it starts the installer on that path.
		new File(Constants.SOFT_PATH, "跳跳球.apk").createNewFile();
		list(GAMES, null);
		assertEquals("更新", label("连连看"));
		assertEquals("打开", label("跳跳球"));
		assertEquals(View.GONE, phone.current.findViewById(R.id.btn_all_down).getVisibility());
		tap("跳跳球");
		Intent installer = shadowOf(phone.current).getNextStartedActivity();
		assertEquals(new File(Constants.SOFT_PATH, "跳跳球.apk").getPath(), installer.getData().getPath());
		// Reopening the same url must post nothing more, so the second list is served without a
		// request.
		int posts = phone.posted.size();
		list(GAMES, null);
		assertEquals(posts, phone.posted.size());
		// After the upgrade to 15, the game list opened again has its labels worked out against
		// the new version, so linkup now reads 打开.
		install(phone, "com.example.linkup", 15);
		list("http://api.example:9000/api.php?s_applist={\"list_id\":\"tools\"}", null);
		phone.open(new Intent(phone.app, AppCategory.class).putExtra("url", GAMES));
		phone.until("the installed app", () -> grid().getChildCount() == 2 && "打开".equals(label("连连看")));
	}

	@Test
	public void downloadQueuesFollowsProgressInstallsAndReports() {
		phone.home();
		list(GAMES, null);
		assertEquals("下载", label("连连看"));
		tap("连连看");
		// The row reads 等待中... right after the tap, before any progress arrives.
		assertEquals("等待中...", label("连连看"));
		phone.until("the progress", () -> label("连连看").endsWith("%"));
		phone.until("the installer", () -> !phone.outside.isEmpty());
		File apk = new File(Constants.SOFT_PATH, "连连看.apk");
		assertEquals(apk.getPath(), phone.outside.get(0).getData().getPath());
		assertEquals(150 * 1024, apk.length());
		phone.until("the install report", () -> phone.posted.stream().anyMatch(p -> p.contains("t_inst=[\"com.example.linkup\"]")));
		// The row reads 打开 although nothing was installed, because the finished apk now lies in
		// the download folder.
		assertEquals("打开", label("连连看"));
	}

	@Test
	public void mobileTapPausesAndTheNextTapGoesOnFromThere() {
		phone.home();
		phone.network(ConnectivityManager.TYPE_MOBILE);
		list(GAMES, null);
		// The mobile network dialog is left open and the tap still starts a download.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap("跳跳球");
		phone.until("the download", () -> label("跳跳球").endsWith("%") && !"100%".equals(label("跳跳球")));
		tap("跳跳球");
		File part = new File(Constants.SOFT_PATH, "跳跳球.apk.crm");
		// After 300 of phone time the .crm partial file holds some but not all of 260 * 1024 =
		// 266240 bytes, and the row is back to 下载. A further 300 leaves its length unchanged.
		phone.run(300);
		long paused = part.length();
		assertTrue(paused > 0 && paused < 260 * 1024);
		assertEquals("下载", label("跳跳球"));
		phone.run(300);
		assertEquals(paused, part.length());
		tap("跳跳球");
		phone.until("the installer", () -> !phone.outside.isEmpty());
		assertEquals(260 * 1024, new File(Constants.SOFT_PATH, "跳跳球.apk").length());
		assertTrue(phone.posted.size() > 0);
	}

	@Test
	public void downloadAllQueuesEveryAppOfAOneTab() {
		phone.home();
		list(GAMES, "one");
		// With tab_one set, one click queues both apps, so after 30 neither row reads 下载.
		phone.current.findViewById(R.id.btn_all_down).performClick();
		phone.run(30);
		assertTrue(!"下载".equals(label("跳跳球")) && !"下载".equals(label("连连看")));
		phone.until("both installers", () -> phone.outside.size() == 2);
	}

	@Test
	public void softwareCenterHasATabPerStoredTabEachWithItsList() {
		phone.home();
		SherlockFragmentActivity center = phone.open(new Intent(phone.app, SoftDownCenter.class));
		assertEquals(3, center.getSupportActionBar().getTabCount());
		assertEquals("游戏", center.getSupportActionBar().getTabAt(1).getText());
		phone.until("the hot list", () -> grid().getChildCount() == 3);
		assertEquals(View.VISIBLE, center.findViewById(R.id.btn_all_down).getVisibility());
		center.getSupportActionBar().setSelectedNavigationItem(2);
		phone.until("the tools list", () -> Phone.texts(center.getWindow().getDecorView()).contains("手电筒"));
		// The space after the colon, which GAMES lacks, shows that the body sends the stored tab's
		// post value as it was stored.
		assertTrue(phone.posted.stream().anyMatch(p -> p.contains("s_applist={\"list_id\": \"tools\"}")));
	}

	@Test
	public void softwareCenterWithoutStoredTabsIsEmptyAndWithManyFollowsItsTabs() {
		phone.home();
		UserProfile.setStabList(null);
		UserProfile.flush();
		SherlockFragmentActivity empty = phone.open(new Intent(phone.app, SoftDownCenter.class));
		phone.run(100);
		assertEquals(0, empty.getSupportActionBar().getTabCount());
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			tabs.append(i == 0 ? "" : ",").append("{\"n\":\"T" + i + "\",\"url\":\"http://api.example:9000/api.php\",\"one\":false,"
					+ "\"post\":[[\"s_applist\",\"{\\\"list_id\\\":\\\"tools\\\"}\"]]}");
		}
		UserProfile.setStabList("{\"s_tab\":[" + tabs + "]}");
		UserProfile.flush();
		SherlockFragmentActivity center = phone.open(new Intent(phone.app, SoftDownCenter.class));
		// Selecting 4, 2 and then 6 leaves the pager on page 6, so the pager follows the last
		// selection.
		for (int tab : new int[] { 4, 2, 6 }) {
			center.getSupportActionBar().setSelectedNavigationItem(tab);
			phone.run(100);
		}
		assertEquals(6, ((ViewPager) center.findViewById(R.id.software_container)).getCurrentItem());
	}

	@Test
	public void resumedDownloadGoesOnToTheInstaller() {
		AppContext.initAppContext(phone.app);
		ApkBean torch = new ApkBean();
		torch.setApkName("手电筒");
		torch.setPackageName("com.example.torch");
		torch.setDownUrl("http://market.example:9000/apk/com.example.torch.apk");
		torch.setApkPath(new File(Constants.SOFT_PATH, "手电筒.apk.crm").getPath());
		// The test never creates the .crm file, so the resume starts from nothing and still
		// reaches the installer on the name without .crm.
		DownloadManager.getInstances(phone.app).resume(torch);
		phone.until("the installer", () -> !phone.outside.isEmpty());
		assertEquals(new File(Constants.SOFT_PATH, "手电筒.apk").getPath(), phone.outside.get(0).getData().getPath());
	}

	@Test
	public void failedDownloadIsSavedForLater() {
		phone.home();
		ApkBean broken = new ApkBean();
		broken.setApkId("9");
		broken.setApkName("坏包");
		broken.setPackageName("com.example.broken");
		broken.setDownUrl("http://market.example:9000/apk/com.example.broken.apk");
		DownloadManager.getInstances(phone.current).download(broken);
		// The broken package's download fails, and the bean is kept as the one stored row.
		phone.until("the saved download", () -> DataBaseManager.getInstance(phone.app).getData().size() == 1);
		List<ApkBean> saved = DataBaseManager.getInstance(phone.app).getData();
		assertEquals("com.example.broken", saved.get(0).getPackageName());
	}
}
