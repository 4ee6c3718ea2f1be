/*
 * Gathers local videos and music from MediaStore and downloaded game APKs, and shows them as the
 * groups of an expandable list in artTypes order: 0 videos, 1 music, 2 games. Names and paths go
 * into parallel lists, so a child position indexes both the shown name and the path used on click.
 * A tapped video or song opens through an ACTION_VIEW intent with a file URI. A game is launched
 * if a launch intent exists for it, and is otherwise handed to the package installer.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.adapter.ArtExpandableListViewAdapter;
import com.talvonor.market.util.Constants;
import com.talvonor.market.util.CrmUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArtActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private ActionBar actionBar;
    /**
     * Group titles; their order must match the groupPosition checks in onChildClick.
     */
    private String[] artTypes = {"电影", "音乐", "游戏"};
    private List<String> musicNames = new ArrayList<String>();
    private List<String> movieNames = new ArrayList<String>();
    private List<String> musicPath = new ArrayList<String>();
    /**
     * musicPath and moviePath stay index-aligned with musicNames and movieNames, since each row
     * adds to both lists together.
     */
    private List<String> moviePath = new ArrayList<String>();
    private List<String> gameNames = new ArrayList<String>();
    /**
     * One icon per entry of gameNames, filled in the same order.
     */
    private List<Drawable> gameIcon = new ArrayList<Drawable>();
    private ArtExpandableListViewAdapter aViewAdapter;
    private ExpandableListView art_eListView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        actionBar = getSupportActionBar();
        actionBar.setTitle("本地影音");
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 得到所有音乐
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                "title_key");
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // The first row with a null title ends the scan, so rows after it are left out.
                if (cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)) != null) {
                    String tilte = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));// 音乐标题
                    musicNames.add(tilte);
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));// 音乐路径
                    musicPath.add(path);
                    cursor.moveToNext();
                } else {
                    break;
                }
            }
            cursor.close();
        }
        // 获取所有Video
        Cursor cursor2 = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                "title");
        // Same scan as for music, sorted by title rather than title_key.
        if (cursor2 != null) {
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {

                if (cursor2.getString(cursor2
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)) != null) {
                    String mtilte = cursor2.getString(cursor2
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));// 视频标题
                    movieNames.add(mtilte);
                    String mpath = cursor2.getString(cursor2
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));// 视频路径
                    moviePath.add(mpath);
                    cursor2.moveToNext();
                } else {
                    break;
                }
            }
            cursor2.close();
        }

        // Games are listed only when the SD card can be used; otherwise group 2 stays empty.
        if (CrmUtil.IsCanUseSdCard()) {
            gameNames = CrmUtil.getDownedApkName(Constants.GAME_PATH);
            for (String gameName : gameNames) {
                // Each icon is read from GAME_PATH/<name>.apk, the same path onChildClick opens
                // later.
                gameIcon.add(CrmUtil.getApkIcon(this, Constants.GAME_PATH
                        + File.separator + gameName + ".apk"));
            }

        }
        art_eListView = (ExpandableListView) findViewById(R.id.art_eListView);
        aViewAdapter = new ArtExpandableListViewAdapter(this, artTypes,
                musicNames, movieNames, gameNames, gameIcon);
        art_eListView.setAdapter(aViewAdapter);

        art_eListView.setOnChildClickListener(this);

    }

    // 播放音频
    private void playAudio(String audioPath) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.parse("file://" + audioPath), "audio/*");
        startActivity(it);
    }

    // 播放视频
    private void playVideo(String VideoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String strend = "*";
        // The extension picks the MIME subtype; any other extension gives "video/*".
        if (VideoPath.toLowerCase().endsWith(".mp4")) {
            strend = "mp4";
        } else if (VideoPath.toLowerCase().endsWith(".3gp")) {
            strend = "3gp";
        } else if (VideoPath.toLowerCase().endsWith(".mov")) {
            strend = "mov";
        } else if (VideoPath.toLowerCase().endsWith(".wmv")) {
            strend = "wmv";
        } else if (VideoPath.toLowerCase().endsWith(".avi")) {
            strend = "avi";
        }
        intent.setDataAndType(Uri.parse("file://" + VideoPath), "video/" + strend);
        startActivity(intent);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (groupPosition == 1) {// 音乐
            playAudio(musicPath.get(childPosition));
        } else if (groupPosition == 0) {
            playVideo(moviePath.get(childPosition));
        } else if (groupPosition == 2) {
            // 已安装则启动游戏，否则安装
            PackageManager pm = this.getPackageManager();
            // Reads the package name from the APK on disk, passing GET_ACTIVITIES as the flags.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(Constants.GAME_PATH
                    + File.separator + gameNames.get(childPosition) + ".apk", PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = packageInfo == null ? null : packageInfo.applicationInfo;
            PackageManager packagemanager = getPackageManager();
            Intent intent = appInfo == null ? null : packagemanager
                    .getLaunchIntentForPackage(appInfo.packageName);
            // A launch intent exists only for an installed package, so a null intent falls through
            // to the installer, as does an archive that cannot be read, which the installer reports.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.fromFile(new File(Constants.GAME_PATH
                                + File.separator + gameNames.get(childPosition) + ".apk")),
                        "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        }
        // Returning false reports the click as not handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in initView closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
