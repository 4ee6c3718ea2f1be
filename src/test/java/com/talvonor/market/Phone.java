/*
 * Drives the real app under Robolectric as a single test device. reset clears the app's static
 * singletons by reflection, puts a RecordingClient in place of TenHttpClient's client, empties a
 * fake SD card, and sets IMEI, SIM serial, permission and wifi. open takes each activity through
 * full setup and records it in shown, screens and controllers. run then pumps the main looper in
 * 10 ms steps, starts the services the app asked for, opens the app's own screens, destroys
 * self-stopped services and finishing screens, and reports toasts and dialogs. home and until are
 * built on run, and print makes say echo everything.
 */
package com.talvonor.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvonor.market.app.AppContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvonor.market.download.DownloadService;
import com.talvonor.market.http.TenHttpClient;
import com.talvonor.market.ui.Loading;
import com.talvonor.market.ui.Main;
import com.talvonor.market.ui.WelCome;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone for the app under Robolectric: a SIM and IMEI, an SD card, wifi, the services
 * that the app starts, the screens that it opens, and the time that passes. Run alone
 * (mvn test -Dtest=Phone) it starts the app from its launcher and prints every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	/**
	 * Relative to the working directory and made absolute once; reset deletes everything under it
	 * for each fresh phone.
	 */
	public static final File SDCARD = new File("target/phone-sdcard").getAbsoluteFile();

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Intents for other packages, or with no component, which run collects instead of opening.
	 */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * shown and screens grow together, one entry per open, so an index in one matches the other;
	 * home relies on this with lastIndexOf.
	 */
	public final List<Class<?>> shown = new ArrayList<Class<?>>();
	public final List<Activity> screens = new ArrayList<Activity>();
	/** The bodies of the requests the app has posted, in order. */
	public final List<String> posted = new ArrayList<String>();
	/**
	 * Kept so that run can take a finishing screen through pause, stop and destroy.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	/**
	 * The screen opened last; show prints this one, and start sets it by hand before each show.
	 */
	public Activity current;
	public boolean print;
	/**
	 * One controller per service class, so a second start of the same service reuses its instance
	 * and only gets another startCommand.
	 */
	private final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
	/**
	 * How many toasts have already been reported; it is compared with ShadowToast's count so that
	 * only new ones are printed.
	 */
	private int toasts;
	private RecordingClient network;
	/**
	 * The dialog reported last, so showNews prints each dialog once.
	 */
	private Dialog dialog;

	public Phone() {
	}

	/** A phone fresh from the box, with this IMEI, on wifi, its SD card empty. */
	public static Phone fresh(String imei) {
		Phone phone = new Phone();
		phone.reset(imei);
		return phone;
	}

	/** The app's network: it records the bodies the app posts, and goes offline when told. */
	static class RecordingClient extends AsyncHttpClient {
		private final List<String> posted;

		boolean offline;

		RecordingClient(List<String> posted) {
			this.posted = posted;
		}

		@Override
		protected void sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
				String contentType, AsyncHttpResponseHandler handler, Context androidContext) {
			if (offline) {
				((HttpRequestBase) request).setURI(java.net.URI.create("http://127.0.0.1:9/"));
			}
			// Only requests with a body are recorded. The body is URL-decoded as UTF-8 so that
			// tests can read the form fields as text.
			if (request instanceof HttpEntityEnclosingRequest) {
				try {
					posted.add(URLDecoder.decode(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()), "UTF-8"));
				} catch (IOException e) {
					// A body that cannot be read fails the test instead of letting an unrecorded
					// request through.
					throw new AssertionError(e);
				}
			}
			super.sendRequest(client, context, request, contentType, handler, androidContext);
		}
	}

	private void reset(String imei) {
		try {
			// Each pair names a class and a static field that is set to null, so every singleton
			// and cache is built again for this phone. Without this, state from an earlier phone
			// in the same JVM would carry over.
			for (Object[] f : new Object[][] { { AppContext.class, "appContext" },
					{ com.talvonor.market.store.UserProfile.class, "mSharedPreferences" },
					{ com.talvonor.market.store.UserProfile.class, "mEditor" },
					{ com.talvonor.market.store.DataBaseManager.class, "apkRecorder" },
					{ com.talvonor.market.download.DownloadManager.class, "mDownloadManager" },
					{ DownloadService.class, "mArrayListOfDownloadItems" }, { Main.class, "menuList" } }) {
				Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		try {
			Field client = TenHttpClient.class.getDeclaredField("httpClient");
			client.setAccessible(true);
			// Must be set before the network call at the end of reset, because network writes to
			// this client's offline flag.
			client.set(null, network = new RecordingClient(posted));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// These static flags are not in the field list above, so they are set back to their
		// starting values by hand.
		AppContext.MSG_DATA_CHANGE = true;
		AppContext.IS_JUMP_TO_MSG = false;
		Main.unReadMsgCount = 0;
		// The card is emptied before it is mounted, so files left by an earlier run are gone.
		delete(SDCARD);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		// The SIM serial is derived from the IMEI, so each IMEI gives its own serial.
		shadowOf(tm).setSimSerialNumber("8986" + imei);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		// Depth first: the children go before their folder, which can only be deleted once it is
		// empty. For a plain file listFiles is null, so only the file itself is deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Connects to wifi or mobile data, or to nothing with -1. */
	public void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type drops the active network, so NetWorkConnect.getConnectedType returns -1,
		// and it also sends every request away from its real host.
		network.offline = type < 0;
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the launcher icon. */
	public Activity launch() {
		// Starts Loading the way the launcher does, with ACTION_MAIN.
		return open(new Intent(app, Loading.class).setAction(Intent.ACTION_MAIN));
	}

	public <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, resume and visible before it is
			// recorded.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			current = controller.get();
			shown.add(cls);
			screens.add(current);
			controllers.put(current, controller);
			show();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets time pass: the main thread runs, started services run, and screens that the app opens
	 * come up (those of other apps are kept in outside).
	 */
	public void run(long millis) {
		// Wall-clock time bounds the loop, while the looper's clock moves 10 ms per pass, so
		// run(200) makes at most about 20 passes. The body always runs at least once, even for 0.
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Drains every queued service start; startService creates a controller for a new class
			// and reuses the existing one otherwise.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				startService(intent);
			}
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
				// Only intents that name a component of the app's own package are opened; implicit
				// intents and other apps' screens go to outside.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					open(intent);
				} else {
					outside.add(intent);
					say("[opens outside the app] " + intent);
				}
			}
			// Iterates over a copy because services are removed from the map inside the loop.
			for (ServiceController<?> s : new ArrayList<ServiceController<?>>(services.values())) {
				if (shadowOf(s.get()).isStoppedBySelf()) {
					services.remove(s.get().getClass());
					s.destroy();
				}
			}
			for (Activity screen : screens) {
				// isDestroyed keeps a finished screen from being destroyed again on later passes.
				if (screen.isFinishing() && !screen.isDestroyed()) {
					controllers.get(screen).pause().stop().destroy();
				}
			}
			showNews();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** From the launcher to the home screen, saying later to an update; returns the home screen. */
	public Main home() {
		launch();
		// Each check answers an update dialog with its negative button and taps past the welcome
		// screen, until Main has been opened at least once.
		until("the home screen", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog stays the latest even after it closes, so isShowing keeps it from
			// being tapped twice.
			if (d != null && d.isShowing() && d instanceof android.app.AlertDialog) {
				showNews();
				say("[taps] 以后再说");
				((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			if (current instanceof WelCome) {
				say("[taps] 开始使用");
				current.findViewById(R.id.welcome_start).performClick();
			}
			return shown.contains(Main.class);
		});
		// Gives Main a little more time for its own start-up work before it is returned.
		run(200);
		// lastIndexOf picks the newest Main if it was opened more than once, since shown and
		// screens share indices.
		return (Main) screens.get(shown.lastIndexOf(Main.class));
	}

	/** Runs until the condition holds, or fails after 20 s. */
	public void until(String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tested before any time passes, so one that already holds returns at
		// once. Otherwise run(50) repeats until it holds or 20 s of wall-clock time have gone.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("never: " + what);
			}
			run(50);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<?> s = services.get(cls);
			if (s == null) {
				// create runs only once per service class; later starts reach the same instance.
				services.put(cls, s = Robolectric.buildService(cls, intent).create());
			}
			s.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a person sees on the screen, the title first. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden or gone views and everything inside them are skipped, and empty texts are left
		// out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static CharSequence title(Activity activity) {
		// Assumes every screen extends one of the two Sherlock base classes; any other activity
		// fails the cast below.
		if (activity instanceof SherlockActivity) {
			return ((SherlockActivity) activity).getSupportActionBar().getTitle();
		}
		return ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle();
	}

	public void show() {
		say("[screen " + current.getClass().getSimpleName() + "] " + title(current) + " "
				+ texts(current.getWindow().getDecorView()));
	}

	private void showNews() {
		// Only the latest toast is printed. Several toasts within one pass are all counted, but
		// only the last one is shown.
		if (toasts < ShadowToast.shownToastCount()) {
			toasts = ShadowToast.shownToastCount();
			say("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			say("[dialog] " + texts(latest.getWindow().getDecorView()));
		}
	}

	private void say(String line) {
		if (print) {
			System.out.println(line);
		}
	}

	/** The start command: the app from its launcher icon to the home screen, every screen printed. */
	@Test
	public void start() {
		// The IMEI can be chosen with -Dimei; without it a fixed default is used.
		Phone phone = fresh(System.getProperty("imei", "860000000000001"));
		phone.print = true;
		phone.home();
		phone.run(3000);
		phone.say("[3 s later, the screens still open]");
		// Prints every screen that is not finishing, setting current to each one first because
		// show prints current.
		for (Activity screen : phone.screens) {
			if (!screen.isFinishing()) {
				phone.current = screen;
				phone.show();
			}
		}
	}
}
