/*
 * Opens the message center from the home screen's menu row and checks the message list against the
 * database. It follows read flags through raw SQL and checks that taps open either the text screen
 * or the web page. It checks that a long press asks before deleting, and that a message arriving
 * meanwhile goes on top. A second test drives the WebPage screen's link handling, back key, error
 * page and refresh through Robolectric's WebView shadow.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.store.DataBaseHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The message center, a message's text, and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private final Phone phone = Phone.fresh("88" + (System.nanoTime() % 10000000000000L));

	/**
	 * Opens a new helper and database on each call and closes both. It returns the msg_is_read
	 * text, "0" or "1", or null when no row has that id, which is how deletion is proved.
	 */
	private String readFlag(int msgId) {
		SQLiteDatabase db = new DataBaseHelper(phone.app).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT msg_is_read FROM TENCRM_MSG WHERE msg_id = ?", new String[] { String.valueOf(msgId) });
		String flag = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return flag;
	}

	/**
	 * Scans every adapter item, not only laid-out rows, and casts each to MessageBean. It returns
	 * -1 when no title matches.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MessageBean) list.getAdapter().getItem(i)).getMsgTitle())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void centerListsReadsOpensAndDeletes() {
		Main main = phone.home();
		// The home list wraps its adapter for headers, so row 0 is built from the wrapped adapter.
		// The center button is clicked on that detached view.
		ListView home = (ListView) main.findViewById(R.id.home_listview);
		((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter().getView(0, null, home)
				.findViewById(R.id.home_menu_center).performClick();
		phone.until("the message center", () -> phone.current instanceof Message);
		phone.run(300);
		// phone.screens and phone.shown are read as index-aligned, taking the last Message screen
		// recorded.
		Message center = (Message) phone.screens.get(phone.shown.lastIndexOf(Message.class));
		ListView list = (ListView) center.findViewById(R.id.msg_list);
		phone.until("the stored and fetched messages", () -> list.getAdapter().getCount() == 3);
		int text = position(list, "新春活动开始啦"), page = position(list, "本周精品推荐");
		// An unread text message shows its icon. Opening it sets the flag from "0" to "1" and
		// hides the icon.
		assertEquals(View.VISIBLE, list.getAdapter().getView(text, null, list).findViewById(R.id.msg_icon).getVisibility());
		// a text message: marked read, its text opens
		assertEquals("0", readFlag(101));
		list.performItemClick(null, text, text);
		assertEquals("1", readFlag(101));
		assertEquals(View.GONE, list.getAdapter().getView(text, null, list).findViewById(R.id.msg_icon).getVisibility());
		phone.run(100);
		assertEquals(MessageDetail.class, phone.current.getClass());
		assertEquals("消息正文", Phone.title(phone.current).toString());
		assertTrue(Phone.texts(phone.current.getWindow().getDecorView()).contains("下载任意应用即送积分，活动截止到月底。"));
		// a page message opens the web page
		list.performItemClick(null, page, page);
		Intent web = shadowOf(center).getNextStartedActivity();
		assertEquals("http://market.example:9000/page/weekly", web.getStringExtra("url"));
		// a long press asks, then deletes
		list.getOnItemLongClickListener().onItemLongClick(list, null, page, page);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除本条消息？", shadowOf(ask).getMessage().toString());
		// a message fetched while the dialog is open goes to the top of the list
		MessageBean fresh = new MessageBean();
		fresh.setMsgId(103);
		fresh.setMsgTitle("新到的消息");
		fresh.setMsgType("text");
		// The result is handed straight to the screen's onSuccess while the dialog is open.
		// Deleting then leaves 3 - 1 + 1 = 3 rows, with the new message at position 0. The null
		// flag for id 102 shows the weekly message's row left the table.
		center.onSuccess(8, new java.util.ArrayList<MessageBean>(java.util.Arrays.asList(fresh)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(50);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(-1, position(list, "本周精品推荐"));
		assertEquals(0, position(list, "新到的消息"));
		assertEquals(null, readFlag(102));
	}

	@Test
	public void webPageKeepsLinksInsideShowsTheErrorPageAndRefreshes() throws Exception {
		phone.open(new Intent(phone.app, WebPage.class).putExtra("title", "今日资讯").putExtra("url",
				"http://market.example:9000/page/news"));
		WebPage page = (WebPage) phone.current;
		assertEquals("今日资讯", Phone.title(page).toString());
		WebView web = (WebView) page.findViewById(R.id.crm_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://market.example:9000/page/news", shadow.getLastLoadedUrl());
		// Returning true while loading the link itself keeps navigation inside this WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://market.example:9000/page/weekly"));
		assertEquals("http://market.example:9000/page/weekly", shadow.getLastLoadedUrl());
		page.onMenuItemClick(null);
		assertEquals(1, shadow.getReloadInvocations());
		shadow.setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(!page.isFinishing());
		shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", "http://market.example:9000/page/none");
		// A load error swaps in the bundled error page, and the asset must exist and not be empty.
		assertEquals("file:///android_asset/eor404.html", shadow.getLastLoadedUrl());
		assertTrue(page.getAssets().open("eor404.html").available() > 0);
		// A refresh after the error page loads the intent's url again rather than the error page.
		page.onMenuItemClick(null);
		assertEquals("http://market.example:9000/page/news", shadow.getLastLoadedUrl());
	}
}
