/*
 * Checks the home screen: the server's menu grid laid out three cells to a row, where each kind of
 * menu tap leads, and the built-in grid and banners used without server data. It also covers the
 * banner's timed and swiped turns, leaving with two back presses, and the cover images saved for
 * the next launch. row() asks the list's wrapped adapter for a row view directly, and tap() clicks
 * a cell and returns the next activity the application started, so intents are checked without
 * opening the screens. Main.menuList and Main.unReadMsgCount are static fields read directly, and
 * most tests first wait until the server's nine menus have arrived.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.widget.ViewFlow;
import com.talvonor.market.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its menu grid and banner, and where their taps lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Phone phone = Phone.fresh("87" + (System.nanoTime() % 10000000000000L));

	private View row(Main main, int row) {
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		// The list has header views, so its adapter is a HeaderViewListAdapter. Asking the wrapped
		// adapter makes row 0 the first menu row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int colour(View row, int id) {
		// Cells are coloured with a ColorDrawable background; the cast fails if a cell uses any
		// other drawable.
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
	}

	private Intent tap(View row, int cell) {
		row.findViewById(cell).performClick();
		// Reads from the application's queue of started activities, so entries left by earlier
		// steps must be drained before relying on it.
		return shadowOf(phone.app).getNextStartedActivity();
	}

	@Test
	public void gridShowsTheServersMenusInRowsOfThreeWithTheBadge() {
		Main main = phone.home();
		// Nine menus make three rows of three, with row 0 holding menus 0 to 2.
		phone.until("the server's grid", () -> Main.menuList.size() == 9);
		View first = row(main, 0);
		assertEquals("客服中心", text(first, R.id.menu_name_left));
		assertEquals("消息中心", text(first, R.id.menu_name_center));
		assertEquals("搜索", text(first, R.id.menu_name_right));
		assertEquals(0xff2a7500, colour(first, R.id.home_menu_right));
		assertEquals(0xffea3c00, colour(row(main, 1), R.id.home_menu_left));
		// the unread messages stored when the home screen came up, the welcome message at least
		assertEquals(View.VISIBLE, first.findViewById(R.id.msg_unread_center).getVisibility());
		// Once the home screen is up, at least one unread message exists, so the centre badge is
		// visible and shows the count.
		assertTrue(Main.unReadMsgCount >= 1);
		assertEquals(String.valueOf(Main.unReadMsgCount), text(first, R.id.msg_unread_center));
		assertEquals(View.GONE, first.findViewById(R.id.msg_unread_left).getVisibility());
	}

	@Test
	public void eachKindOfMenuTapOpensWhatItNames() {
		Main main = phone.home();
		phone.until("the server's grid", () -> Main.menuList.size() == 9);
		// Drains the activities started while the home screen loaded, so each tap below reads only
		// its own intent.
		while (shadowOf(phone.app).getNextStartedActivity() != null) {
		}
		View first = row(main, 0), second = row(main, 1), third = row(main, 2);
		assertEquals(CustomerService.class.getName(), tap(first, R.id.home_menu_left).getComponent().getClassName());
		assertEquals(Message.class.getName(), tap(first, R.id.home_menu_center).getComponent().getClassName());
		assertEquals(Search.class.getName(), tap(first, R.id.home_menu_right).getComponent().getClassName());
		assertEquals(SoftDownCenter.class.getName(), tap(second, R.id.home_menu_left).getComponent().getClassName());
		assertEquals(ArtActivity.class.getName(), tap(second, R.id.home_menu_center).getComponent().getClassName());
		Intent list = tap(second, R.id.home_menu_right);
		assertEquals(AppCategory.class.getName(), list.getComponent().getClassName());
		// A list menu opens AppCategory with the server URL and, for this menu, tab_one set to
		// one. The first menu of row 2 carries no tab_one.
		assertEquals("http://api.example:9000/api.php?s_applist={\"list_id\":\"game\"}", list.getStringExtra("url"));
		assertEquals("one", list.getStringExtra("tab_one"));
		Intent tools = tap(third, R.id.home_menu_left);
		assertEquals(null, tools.getStringExtra("tab_one"));
		Intent page = tap(third, R.id.home_menu_center);
		assertEquals(WebPage.class.getName(), page.getComponent().getClassName());
		assertEquals("http://market.example:9000/page/news", page.getStringExtra("url"));
		assertEquals("今日资讯", page.getStringExtra("title"));
	}

	@Test
	public void aShortLastRowKeepsNothingOfARecycledRow() {
		Main main = phone.home();
		phone.until("the server's grid", () -> Main.menuList.size() == 9);
		com.talvonor.market.adapter.HomeMenuAdapter grid = new com.talvonor.market.adapter.HomeMenuAdapter(main,
				new ArrayList<com.talvonor.market.bean.HomeMenuBean>(Main.menuList.subList(0, 4)));
		assertEquals(2, grid.getCount());
		// Row 1 is drawn into the view made for row 0, so any text or listener left over from the
		// recycled row would show. The right cell must come out empty and do nothing when tapped.
		View last = grid.getView(1, grid.getView(0, null, null), null);
		assertEquals("软件中心", text(last, R.id.menu_name_left));
		assertEquals("", text(last, R.id.menu_name_right));
		last.findViewById(R.id.home_menu_right).performClick();
		assertEquals(null, shadowOf(phone.app).getNextStartedActivity());
	}

	@Test
	public void doopenDownloadsReportsAndInstallsThenInstallsThenOpens() {
		Main main = phone.home();
		phone.until("the server's grid", () -> Main.menuList.size() == 9);
		// Clears intents sent outside the app during start-up, so the first one after the tap is
		// the installer.
		phone.outside.clear();
		View reader = row(main, 2);
		int toasts = ShadowToast.shownToastCount();
		// The first tap shows exactly one toast and starts a download.
		reader.findViewById(R.id.home_menu_right).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		phone.until("the installer", () -> !phone.outside.isEmpty());
		File apk = new File(Constants.SOFT_PATH, "com.example.reader.apk");
		assertEquals(apk.getPath(), phone.outside.get(0).getData().getPath());
		// The saved package is 180 * 1024 = 184320 bytes.
		assertEquals(180 * 1024, apk.length());
		// After the installer, the package name is reported in a t_inst post.
		phone.until("the install report", () -> phone.posted.stream().anyMatch(p -> p.contains("t_inst=[\"com.example.reader\"]")));
		// the file is there now: the installer again, no second download
		reader.findViewById(R.id.home_menu_right).performClick();
		assertEquals(apk.getPath(), shadowOf(phone.app).getNextStartedActivity().getData().getPath());
		// installed: the app itself opens
		ComponentName launcher = new ComponentName("com.example.reader", "com.example.reader.Home");
		// Registering a launcher activity makes the package count as installed.
		shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		reader.findViewById(R.id.home_menu_right).performClick();
		assertEquals(launcher, shadowOf(phone.app).getNextStartedActivity().getComponent());
	}

	@Test
	public void bannerTurnsByItselfAndBySwipeWithItsDots() throws Exception {
		Main main = phone.home();
		// Waits until the first banner child is tagged 0 and the cover ad request has been posted.
		phone.until("the server's banners", () -> ((ViewFlow) main.findViewById(R.id.viewflow)).getChildAt(0)
				.getTag().equals(0) && phone.posted.stream().anyMatch(p -> p.contains("i_coverad")));
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		View indicator = main.findViewById(R.id.viewflowindic);
		// The indicator's position is a private field, so it is read by reflection.
		Field current = indicator.getClass().getDeclaredField("current");
		current.setAccessible(true);
		assertEquals(0, current.get(indicator));
		// 4.5 s of main looper time lets the banner turn once by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(1, flow.getChildAt(0).getTag());
		assertEquals(1, current.get(indicator));
		long now = SystemClock.uptimeMillis();
		// A leftward drag from x = 300 to x = 100 over 20 ms moves to the next banner, tag 2, and
		// the dots follow.
		flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals(2, flow.getChildAt(0).getTag());
		assertEquals(2, current.get(indicator));
		// Tapping the banner in view opens its page URL.
		flow.getChildAt(0).performClick();
		assertEquals("http://market.example:9000/page/news", shadowOf(phone.app).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void builtInGridAndBannersShowWithoutServerData() {
		Main main = phone.home();
		// An empty menu list falls back to the built-in grid of four rows.
		com.talvonor.market.adapter.HomeMenuAdapter grid = new com.talvonor.market.adapter.HomeMenuAdapter(main,
				new ArrayList<com.talvonor.market.bean.HomeMenuBean>());
		assertEquals(4, grid.getCount());
		View last = grid.getView(3, null, null);
		assertEquals("应用中心", text(last, R.id.menu_name_right));
		// Without server data, this menu shows a toast instead of opening anything.
		last.findViewById(R.id.home_menu_right).performClick();
		assertEquals("网络不给力!", ShadowToast.getTextOfLatestToast());
		assertEquals(Message.class.getName(), tap(grid.getView(0, null, null), R.id.home_menu_center).getComponent().getClassName());
		BaseAdapter banners = new com.talvonor.market.adapter.HomeViewFlowAdapter(main,
				new ArrayList<com.talvonor.market.bean.HomeMenuBean>());
		// Position 7 of the banner adapter built from an empty list still yields a built-in
		// drawable.
		ImageView banner = (ImageView) banners.getView(7, null, null).findViewById(R.id.imgView);
		assertEquals(R.drawable.banner_qiushi_0807, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backTwiceLeavesAndUnreportedInstallsGoOnClose() {
		Main main = phone.home();
		ContentValues row = new ContentValues();
		row.put("pname", "com.example.torch");
		// An install row not yet reported. Closing the home screen must post it and then delete
		// it.
		new DataBaseHelper(main).getWritableDatabase().insert("software_installed", null, row);
		// The first back press only warns with a toast; the second finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次可退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		phone.until("the report of the install", () -> phone.posted.stream().anyMatch(p -> p.contains("t_inst=[\"com.example.torch\"]")));
		phone.until("the report kept no more", () -> new DataBaseHelper(main).getReadableDatabase()
				.query("software_installed", null, null, null, null, null, null).getCount() == 0);
	}

	@Test
	public void laterSplashShowsTheCoverImagesTheServerNames() {
		UserProfile.init(phone.app);
		// The first install is recorded before the home screen opens, so the later launch does not
		// count as the first.
		UserProfile.setFirstInstall();
		UserProfile.flush();
		phone.home();
		// Waits until both cover image files have been written.
		phone.until("the cover images saved", () -> new File(Constants.IMAGE_CACHAE2).exists() && new File(Constants.IMAGE_CACHAE).exists());
		phone.run(500);
		// Starts the app again. The logo must be 64 px wide, and the second image view must have a
		// drawable.
		phone.launch();
		ImageView logo = (ImageView) phone.current.findViewById(R.id.loading_logo);
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertNotEquals(null, ((ImageView) phone.current.findViewById(R.id.image_cache)).getDrawable());
		// The saved cover decodes to an image 320 px wide.
		assertEquals(320, BitmapFactory.decodeFile(Constants.IMAGE_CACHAE).getWidth());
	}
}
