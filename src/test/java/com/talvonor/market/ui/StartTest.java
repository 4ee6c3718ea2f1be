/*
 * Starts the app from the splash on a fresh phone. It follows sign-in, coin toasts and the update
 * dialog to the welcome or home screen, checking which screens opened through phone.shown. It also
 * covers leaving the splash early, a late update answer, and taking the offered update to the
 * installer. The dialog helper waits until the latest alert dialog is showing and returns it.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.store.UserProfile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash and sign-in, the update check, and the way on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Kept as a field so the phone is made with it; the form is 86 plus up to 13 clock digits.
	 */
	private final String imei = "86" + (System.nanoTime() % 10000000000000L);
	private final Phone phone = Phone.fresh(imei);

	private AlertDialog updateDialog() {
		phone.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartRegistersThenWelcomesThenHome() {
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.example.reader";
		reader.applicationInfo = new ApplicationInfo();
		reader.applicationInfo.packageName = reader.packageName;
		reader.applicationInfo.sourceDir = phone.app.getPackageCodePath();
		// The reader is installed before launch and later must head the package list the app
		// gathers.
		shadowOf(phone.app.getPackageManager()).installPackage(reader);
		phone.launch();
		AlertDialog dialog = updateDialog();
		// E0004 for the unknown IMEI, then u_reg, then the second login brings the coins
		assertEquals("登录成功，获得5金币，共5金币", ShadowToast.getTextOfLatestToast());
		assertEquals("新版本2.0：下载更快，消息更及时。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.until("the welcome screen", () -> phone.current instanceof WelCome);
		// The app posts a home-screen shortcut broadcast on first start; the app name is only the
		// failure message.
		assertTrue(phone.current.getString(R.string.app_name), shadowOf(phone.app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		assertEquals("com.example.reader", AppContext.appContext.getMpackInfos().get(0).packageName);
		phone.until("the store tabs", () -> UserProfile.getStabList() != null);
		phone.current.findViewById(R.id.welcome_start).performClick();
		phone.until("the home screen", () -> phone.shown.contains(Main.class));
		assertFalse(UserProfile.isFirstInstall());
	}

	@Test
	public void laterStartGoesHomeWithoutRegistering() {
		phone.home();
		// Clearing the record after the home visit lets the checks below see only this launch.
		phone.shown.clear();
		phone.launch();
		AlertDialog dialog = updateDialog();
		// the device is known now: one login, no second registration, coins for two logins
		assertEquals("登录成功，获得5金币，共10金币", ShadowToast.getTextOfLatestToast());
		// the back key does not close it: the way on waits for an answer
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.until("the home screen", () -> phone.shown.contains(Main.class));
		assertFalse(phone.shown.contains(WelCome.class));
	}

	@Test
	public void aLeftSplashOpensNothingAndALateUpdateAnswerNoDialog() {
		// With no network, leaving the splash and waiting 3500 opens no welcome screen.
		phone.network(-1);
		phone.launch().onBackPressed();
		phone.run(3500);
		assertFalse(phone.shown.contains(WelCome.class));
		Loading loading = (Loading) phone.launch();
		phone.until("the welcome screen", () -> phone.current instanceof WelCome);
		AppContext.appContext.HAS_NEW_APP = true;
		// An update answer given to the splash after it moved on opens no dialog. A null latest
		// dialog also shows none appeared earlier in this test.
		loading.onSuccess(3, null);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadNowOpensTheInstallerOnTheNewVersion() {
		phone.launch();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.until("the installer", () -> !phone.outside.isEmpty());
		Intent installer = phone.outside.get(0);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals("com.talvonor.market.apk", apk.getName());
		// The installer gets a package-archive intent on a 300 * 1024 = 307200 byte file, while
		// the app stays on the splash.
		assertEquals(300 * 1024, apk.length());
		assertTrue(phone.current instanceof Loading);
	}
}
