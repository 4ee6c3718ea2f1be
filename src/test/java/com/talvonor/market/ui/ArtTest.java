/*
 * Checks the local media screen. Films and songs come from the Media provider below, registered
 * under the media store authority, and games are package files found in Constants.GAME_PATH.
 * game() builds real packages with the aapt tool, one with an icon and one without, and a
 * truncated file sits beside them that cannot be parsed. The test reads groups and child views
 * straight from the list's adapter and calls onChildClick directly, checking each started intent.
 * A media file opens with its type, a package not yet installed gets an installer, and a package
 * with a known launcher activity is launched.
 */
package com.talvonor.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvonor.market.Phone;
import com.talvonor.market.R;
import com.talvonor.market.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Local media, in three groups, each tap opening what plays, launches or installs it. */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {

	private final Phone phone = Phone.fresh("82" + (System.nanoTime() % 10000000000000L));

	/** A small real package made by aapt, with a launcher icon or none. */
	private void game(String pkg, boolean icon) throws Exception {
		// Sources go under target/games per package. aapt writes the package into GAME_PATH as the
		// package name plus .apk, and the screen is expected to list it by that name without the
		// extension.
		File dir = new File("target/games/" + pkg);
		new File(dir, "res/drawable").mkdirs();
		FileWriter manifest = new FileWriter(new File(dir, "AndroidManifest.xml"));
		// The icon attribute is written only when asked for, so the second game exercises the
		// default icon.
		manifest.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\"><application" + (icon ? " android:icon=\"@drawable/game\"" : "") + "/></manifest>");
		manifest.close();
		if (icon) {
			// A PNG from the project's resources serves as the icon. REPLACE_EXISTING lets reruns
			// overwrite the copy left by an earlier run.
			java.nio.file.Files.copy(new File("src/main/res/drawable/music.png").toPath(),
					new File(dir, "res/drawable/game.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		new File(Constants.GAME_PATH).mkdirs();
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F",
				Constants.GAME_PATH + "/" + pkg + ".apk").inheritIO().start();
		// A non-zero exit from aapt fails the test here, rather than later as a missing game.
		assertEquals(0, aapt.waitFor());
	}

	/** The phone's media store: a song and a video. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA });
			if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { "晴天", "/sdcard/Music/qingtian.mp3" });
			} else {
				cursor.addRow(new Object[] { "海边", "/sdcard/Movies/haibian.3gp" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded, so queries can reach it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void showsThreeGroupsAndEachTapOpensWhatItShould() throws Exception {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registers the provider under the media store authority, so the activity's queries reach
		// it.
		Robolectric.buildContentProvider(Media.class).create(media);
		game("com.example.chess", true);
		game("com.example.cards", false);
		// a package that did not finish downloading: no package info can be read from it
		FileWriter broken = new FileWriter(new File(Constants.GAME_PATH, "com.example.broken.apk"));
		broken.write("PK half");
		broken.close();
		ArtActivity art = phone.open(new Intent(phone.app, ArtActivity.class));
		assertEquals("本地影音", Phone.title(art).toString());
		ExpandableListView list = (ExpandableListView) art.findViewById(R.id.art_eListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("电影", groups.getGroup(0));
		assertEquals("音乐", groups.getGroup(1));
		assertEquals("游戏", groups.getGroup(2));
		assertEquals("晴天", groups.getChild(1, 0));
		assertEquals(3, groups.getChildrenCount(2));
		// The test does not fix the order of the games within their group, so each one is found by
		// name.
		List<Object> games = Arrays.asList(groups.getChild(2, 0), groups.getChild(2, 1), groups.getChild(2, 2));
		int chess = games.indexOf("com.example.chess"), cards = games.indexOf("com.example.cards");
		int half = games.indexOf("com.example.broken");
		ImageView withIcon = (ImageView) ((LinearLayout) groups.getChildView(2, chess, false, null, list)).getChildAt(0);
		ImageView without = (ImageView) ((LinearLayout) groups.getChildView(2, cards, false, null, list)).getChildAt(0);
		// The chess game shows its own icon, while the cards game, having none, falls back to
		// R.drawable.icon.
		assertNotEquals(R.drawable.icon, shadowOf(withIcon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon, shadowOf(without.getDrawable()).getCreatedFromResId());

		art.onChildClick(list, null, 1, 0, 0);
		Intent song = shadowOf(art).getNextStartedActivity();
		assertEquals("file:///sdcard/Music/qingtian.mp3", song.getDataString());
		assertEquals("audio/*", song.getType());
		art.onChildClick(list, null, 0, 0, 0);
		Intent video = shadowOf(art).getNextStartedActivity();
		assertEquals("file:///sdcard/Movies/haibian.3gp", video.getDataString());
		assertEquals("video/3gp", video.getType());
		// The unreadable file still leads to an activity started on its path.
		art.onChildClick(list, null, 2, half, 0);
		assertEquals(Constants.GAME_PATH + "/com.example.broken.apk", shadowOf(art).getNextStartedActivity().getData().getPath());
		// With no launcher activity known for it, the chess package gets an installer intent with
		// the package archive type.
		art.onChildClick(list, null, 2, chess, 0);
		Intent install = shadowOf(art).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Constants.GAME_PATH + "/com.example.chess.apk", install.getData().getPath());
		ComponentName launcher = new ComponentName("com.example.chess", "com.example.chess.Play");
		// Registering a MAIN/LAUNCHER activity makes the package look installed, so the same tap
		// now launches it.
		shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		art.onChildClick(list, null, 2, chess, 0);
		assertEquals(launcher, shadowOf(art).getNextStartedActivity().getComponent());
	}
}
