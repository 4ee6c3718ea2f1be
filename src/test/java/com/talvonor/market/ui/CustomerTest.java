/*
 * Exercises the customer service screen through its five action bar tabs, with each test starting
 * from the home screen so the app is set up first. open() launches the activity and lets it run
 * for 100 ms, tab() selects a tab and runs the same way, and text() reads a view from whichever
 * activity phone.current holds. The first and fourth tests reopen the screen after
 * phone.network(-1), to check that what the server sent is kept for offline use. The last test
 * calls CrmImageCache.readCache directly and inspects the files it writes under
 * Constants.IMAGE_CACHAE_PATH.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.cache.CrmImageCache;
import com.talvonor.market.util.Constants;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service and its five tabs, and pictures from their urls. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	private final Phone phone = Phone.fresh("84" + (System.nanoTime() % 10000000000000L));

	private CustomerService open() {
		CustomerService service = phone.open(new Intent(phone.app, CustomerService.class));
		// Lets queued work on the screen run before callers read its views.
		phone.run(100);
		return service;
	}

	private String text(int id) {
		// Reads from phone.current, so after open() or a tab change it sees the newest screen.
		return ((TextView) phone.current.findViewById(id)).getText().toString();
	}

	private void tab(int position) {
		((CustomerService) phone.current).getSupportActionBar().setSelectedNavigationItem(position);
		phone.run(100);
	}

	@Test
	public void myVipShowsImeiHotlinesAndKeepsTheSavedCard() {
		phone.home();
		CustomerService service = open();
		assertEquals(5, service.getSupportActionBar().getTabCount());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, service.getSupportActionBar().getNavigationMode());
		// The first tab shows the IMEI from AppContext without waiting for the server.
		assertEquals(AppContext.appContext.IMEI, text(R.id.text_view_of_imei));
		// The hotlines come from the server, so the test polls for them rather than asserting at
		// once.
		phone.until("the hotlines", () -> text(R.id.text_view_of_sales_hotline).equals("400-800-1001"));
		assertEquals("400-800-1002", text(R.id.text_view_of_service_hotline));
		((EditText) service.findViewById(R.id.edit_text_of_guarantee_no)).setText("G2026");
		((EditText) service.findViewById(R.id.edit_text_of_guarantee_type)).setText("T1");
		// Saving switches the card to read-only: the texts show the entered values and the save
		// button is hidden.
		service.findViewById(R.id.button_of_save).performClick();
		phone.until("the saved card", () -> text(R.id.text_view_of_guarantee_no).equals("G2026"));
		assertEquals("T1", text(R.id.text_view_of_guarantee_type));
		// %tF formats the current time as a year-month-day string, which must match the
		// registration date the screen shows.
		assertEquals(String.format(Locale.ROOT, "%tF", System.currentTimeMillis()), text(R.id.text_view_of_register_date));
		assertEquals(View.GONE, service.findViewById(R.id.button_of_save).getVisibility());
		service.findViewById(R.id.button_of_more_vip_info).performClick();
		assertEquals("http://market.example:9000/page/vip", shadowOf(service).getNextStartedActivity().getStringExtra("url"));
		// the next visit, offline: the saved card, read-only
		phone.network(-1);
		// A fresh instance must load the card and hotlines saved during the first visit.
		open();
		assertEquals(View.VISIBLE, phone.current.findViewById(R.id.text_view_of_guarantee_no).getVisibility());
		phone.until("the saved card offline", () -> text(R.id.text_view_of_guarantee_no).equals("G2026"));
		assertEquals("400-800-1001", text(R.id.text_view_of_sales_hotline));
	}

	@Test
	public void pointsActivitiesAndFeedback() {
		phone.home();
		open();
		tab(1);
		// Tab 1 shows the points total.
		assertEquals("500", text(R.id.txt_jifen));
		tab(2);
		ListView activities = (ListView) phone.current.findViewById(R.id.list_activity_area);
		assertEquals(5, activities.getAdapter().getCount());
		// Position 3 opens the fourth activity in a WebPage, with that activity's name as the
		// title extra.
		activities.performItemClick(null, 3, 3);
		Intent page = shadowOf(phone.current).getNextStartedActivity();
		assertEquals(WebPage.class.getName(), page.getComponent().getClassName());
		assertEquals("一触即得", page.getStringExtra("title"));
		tab(3);
		// With the content field empty, submitting only shows a prompt toast.
		phone.current.findViewById(R.id.button_of_submit).performClick();
		assertEquals("请先填写意见！", ShadowToast.getTextOfLatestToast());
		((EditText) phone.current.findViewById(R.id.edit_text_of_content)).setText("下载很快");
		((EditText) phone.current.findViewById(R.id.edit_text_of_phone)).setText("13800000000");
		phone.current.findViewById(R.id.button_of_submit).performClick();
		// A successful post shows the thank-you toast and clears both fields.
		phone.until("the answer", () -> "感谢您的反馈，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(R.id.edit_text_of_content));
		assertEquals("", text(R.id.edit_text_of_phone));
		// The posted body carries the content and phone number as JSON, with an empty name.
		assertTrue(phone.posted.stream().anyMatch(p -> p.contains("o_suggestion={\"content\":\"下载很快\",\"tel\":\"13800000000\",\"name\":\"\"}")));
	}

	@Test
	public void turnedOnTheActivityAreaTheScreenKeepsItsList() {
		phone.home();
		// The activity is built with an ActivityController rather than phone.open, so the test can
		// drive a configuration change on it.
		ActivityController<CustomerService> controller = Robolectric.buildActivity(CustomerService.class).setup();
		controller.get().getSupportActionBar().setSelectedNavigationItem(2);
		// Adding the land qualifier and calling configurationChange rotates the screen, and the
		// list of five activities must survive it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		phone.run(100);
		ListView activities = (ListView) controller.get().findViewById(R.id.list_activity_area);
		assertEquals(5, activities.getAdapter().getCount());
	}

	@Test
	public void aboutShowsTheServersTextAndPictureAndKeepsThemOffline() {
		phone.home();
		open();
		tab(4);
		ImageView picture = (ImageView) phone.current.findViewById(R.id.about_image);
		// Waits for both the about text and a decoded bitmap 160 px wide.
		phone.until("the server's about", () -> text(R.id.about).startsWith("塔尔沃诺市场是本机自带的应用商店")
				&& picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
		phone.network(-1);
		// Reopened offline, the tab must still show the saved text and a picture.
		open();
		tab(4);
		ImageView offline = (ImageView) phone.current.findViewById(R.id.about_image);
		phone.until("the saved about", () -> text(R.id.about).startsWith("塔尔沃诺市场是本机自带的应用商店")
				&& offline.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) offline.getDrawable()).getBitmap() != null);
	}

	@Test
	public void picturesComeFromTheirUrlsThroughTheDiskCache() {
		phone.home();
		// Lets the home screen finish its own work, so the snapshot of the cache directory taken
		// next already includes the files it wrote.
		phone.run(1000);
		java.util.List<File> before = java.util.Arrays.asList(new File(Constants.IMAGE_CACHAE_PATH).listFiles());
		String url = "http://market.example:9000/img/00897b.png?w=40&h=30";
		ImageView view = new ImageView(phone.app);
		Bitmap placeholder = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		// readCache shows the placeholder at once and replaces it when the picture arrives. The
		// picture is expected to be 40 px wide, matching the w parameter in the URL.
		CrmImageCache.readCache(AppContext.appContext, view, url, placeholder);
		assertEquals(placeholder, ((BitmapDrawable) view.getDrawable()).getBitmap());
		phone.until("the picture", () -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);
		java.util.List<File> cached = new java.util.ArrayList<File>(java.util.Arrays.asList(new File(Constants.IMAGE_CACHAE_PATH).listFiles()));
		// Removing the files that existed before leaves only the ones this read wrote, and exactly
		// one is expected.
		cached.removeAll(before);
		assertEquals(1, cached.size());
		long saved = cached.get(0).lastModified();
		ImageView again = new ImageView(phone.app);
		CrmImageCache.readCache(AppContext.appContext, again, url, placeholder);
		phone.until("the picture again", () -> ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth() == 40);
		// An unchanged modification time shows the second read used the cached file without
		// writing it again.
		assertEquals(saved, cached.get(0).lastModified());
		// no SD card: fetched over http by the app itself
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		ImageView card = new ImageView(phone.app);
		// A different URL is used, so this picture cannot come from the file cached above.
		CrmImageCache.readCache(AppContext.appContext, card, "http://market.example:9000/img/00897b.png?w=20&h=10", placeholder);
		phone.until("the picture over http", () -> card.getDrawable() != null && ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() == 20);
	}
}
