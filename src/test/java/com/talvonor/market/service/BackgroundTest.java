/*
 * Drives the message service and the connectivity receiver under Robolectric and checks what they
 * leave behind: notifications, rows in TENCRM_MSG and software_installed, scheduled alarms,
 * started services and posted requests. hour() moves the JVM default time zone so the code sees a
 * chosen local hour, and restoreZone puts the original zone back after every test. signIn()
 * repeats the register-then-login chain before the service is triggered. The refused-report test
 * instead relies on never signing in.
 */
package com.talvonor.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.talvonor.market.Phone;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.download.DownloadItem;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.store.DataBaseManager;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.Main;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The background message service and the network-back receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private final Phone phone = Phone.fresh("89" + (System.nanoTime() % 10000000000000L));
	/**
	 * Captured when the test instance is built, so restoreZone can undo whatever hour() set.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Puts the phone in a time zone where it is now this hour. */
	private void hour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For example, at 05 UTC, hour 10 gives (10 - 5 + 36) % 24 - 12 = 5, so GMT+5. At 20 UTC,
		// hour 3 gives 19 - 12 = 7, and 20 + 7 wraps round to 3. Adding 36 keeps the dividend
		// non-negative, and the offset always falls in -12..11.
		int offset = (hour - utc + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
	}

	private int stored() {
		// Counts every stored message row. The service test uses it to see that a second run adds
		// nothing.
		Cursor c = new DataBaseHelper(phone.app).getReadableDatabase().rawQuery("SELECT * FROM TENCRM_MSG", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private Intent connected() {
		// EXTRA_NO_CONNECTIVITY set to false makes the broadcast report that the network is
		// available again.
		return new Intent(BroadcastReceiverManager.ACTION_CONNECTIVITY_CHANGE)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	}

	/** Registers and signs the phone in, as the splash screen does. */
	private void signIn() {
		AppContext.initAppContext(phone.app);
		final boolean[] done = { false };
		// A success with id 1 triggers a login with the same listener, and any other success ends
		// the wait. A failure registers with the same listener, so the chain stops only after a
		// success whose id is not 1.
		UserConnection.uLogin(phone.app, new HttpListener() {
			public void onBegin(int id) {
			}

			public void onFinish(int id) {
			}

			public void onSuccess(int id, Object msg) {
				if (id == 1) {
					UserConnection.uLogin(phone.app, this);
				} else {
					done[0] = true;
				}
			}

			public void onFailure(int id, Object msg) {
				UserConnection.uRegister(phone.app, this);
			}
		});
		phone.until("signed in", () -> done[0]);
	}

	/** The torch app, as a download saved in DOWN_APK. */
	private static ApkBean torch() {
		ApkBean apk = new ApkBean();
		apk.setApkId("3");
		apk.setApkName("手电筒");
		apk.setPackageName("com.example.torch");
		apk.setDownUrl("http://market.example:9000/apk/com.example.torch.apk");
		return apk;
	}

	@Test
	public void serviceNotifiesStoresAndComesBackEveryHour() {
		signIn();
		phone.app.sendBroadcast(new Intent(TenCRMService.ACTION_TENCRM_SERVICE));
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the single notification and all three stored messages before reading
		// notification id 1.
		phone.until("the notification", () -> shadowOf(nm).size() == 1 && stored() == 3);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("本周精品推荐", n.tickerText);
		assertEquals("http://market.example:9000/page/weekly", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		AlarmManager am = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// 3600000 ms is one hour, and firing that alarm must start the service again.
		assertEquals(3600000L, alarm.getIntervalMs());
		shadowOf(am).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertEquals(TenCRMService.class.getName(), shadowOf(phone.app).peekNextStartedService().getComponent().getClassName());
		// Gives the second run time to finish before the rows are counted.
		phone.run(1000);
		// each message is given once: nothing new is stored
		assertEquals(3, stored());
	}

	@Test
	public void networkBackFetchesHourlyWithinTheDay() {
		hour(10);
		// At hour 10, the first reconnect starts the service and records the fetch time. The
		// second, straight after, starts nothing.
		phone.app.sendBroadcast(connected());
		ShadowLooper.idleMainLooper();
		assertEquals(TenCRMService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		assertTrue(UserProfile.getLastTimeGetMsg() > 0);
		phone.app.sendBroadcast(connected());
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(phone.app).getNextStartedService());
		// Clearing the fetch time isolates the hour check: at 22 nothing starts, even though no
		// fetch is recorded.
		UserProfile.setLastTimeGetMsg(0);
		UserProfile.flush();
		hour(22);
		phone.app.sendBroadcast(connected());
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(phone.app).getNextStartedService());
	}

	@Test
	public void networkBackRemindsAfterAWeekAndResumesSavedDownloads() {
		hour(3);
		UserProfile.init(phone.app);
		// Sets the last login to 8 days ago (8 * 24 * 3600 * 1000 = 691200000 ms), past the week
		// after which the reminder is expected.
		UserProfile.setLastLogin(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		UserProfile.flush();
		ApkBean saved = torch();
		saved.setApkCondition("hot");
		saved.setRealSize(40960);
		saved.setItemPosition(4);
		saved.setSequence(1);
		// A download saved with its extra fields. The service started on reconnect must carry
		// every one of them back, and the table must be empty afterwards.
		DataBaseManager.getInstance(phone.app).insertMsgData(saved);
		phone.app.sendBroadcast(connected());
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您已连续七天未登陆塔尔沃诺市场", shadowOf(nm).getNotification(1).tickerText);
		// The reminder also resets the last login to now, to within a minute.
		assertTrue(System.currentTimeMillis() - UserProfile.getLastLogin() < 60000);
		// At hour 3, the first started service is expected to be the download rather than the
		// message service.
		Intent download = shadowOf(phone.app).getNextStartedService();
		ApkBean again = ((DownloadItem) download.getSerializableExtra("downloadItem")).getApkBean();
		assertEquals("com.example.torch", again.getPackageName());
		assertEquals("hot", again.getApkCondition());
		assertEquals(40960, again.getRealSize());
		assertEquals(4, again.getItemPosition());
		assertEquals(1, again.getSequence());
		assertEquals(0, DataBaseManager.getInstance(phone.app).getData().size());
	}

	@Test
	public void refusedInstallReportIsKeptInSoftwareInstalled() {
		hour(3);
		// A saved download is queued without any sign-in. The test expects one intent sent outside
		// the app, a post naming the package, and the row kept afterwards.
		DataBaseManager.getInstance(phone.app).insertMsgData(torch());
		// never signed in: the server refuses t_inst
		phone.app.sendBroadcast(connected());
		// Polls the table until its first row names the torch package.
		phone.until("the kept report", () -> {
			Cursor c = new DataBaseHelper(phone.app).getReadableDatabase().query("software_installed",
					new String[] { "pname" }, null, null, null, null, null);
			boolean kept = c.moveToFirst() && "com.example.torch".equals(c.getString(0));
			c.close();
			return kept;
		});
		assertTrue(phone.posted.stream().anyMatch(p -> p.contains("t_inst=[\"com.example.torch\"]")));
		assertEquals(1, phone.outside.size());
	}
}
