/*
 * Builds a two-level expandable list in which each group is one string from the type array and its
 * children come from one of three name lists. The constructor stores the lists in the order
 * movies, music, games, so group 0 reads movies, group 1 reads music and group 2 reads games.
 * Group and child rows are built in code as new LinearLayouts, using the three view factories at
 * the end rather than layouts. Child rows show an icon chosen by group, followed by the text after
 * the last slash of the child name.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvonor.market.R;

import java.util.ArrayList;
import java.util.List;

public class ArtExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Index i holds the children of group i; the list is filled only in the constructor.
	 */
	private List<List<String>> childList = new ArrayList<List<String>>();
	/**
	 * Read only for rows of group 2, indexed by child position, so it needs at least as many
	 * entries as the games list.
	 */
	private List<Drawable> icons = new ArrayList<Drawable>();
	private String[] artTypes;

	/*
	 * artTypes存放所有分类 musicNames存放所有音乐分类 movieNames存放所有视频分类 gameNames存放游戏分类
	 */
	public ArtExpandableListViewAdapter(Context _context, String[] _artTypes,
			List<String> _musicNames, List<String> _movieNames,
			List<String> _gameNames, List<Drawable> _icons) {
		context = _context;
		artTypes = _artTypes;
		icons = _icons;
		// This order, not the parameter order, fixes which list each group index reads.
		childList.add(_movieNames);
		childList.add(_musicNames);
		childList.add(_gameNames);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return artTypes[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return artTypes.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = getTextView();
		textView.setTextColor(Color.BLACK);
		textView.setText(getGroup(groupPosition).toString());
		ll.addView(textView);
		return ll;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ImageView logo = getImageView();
		// Groups 0 and 1 use fixed movie and music icons. Other groups take the icon at the
		// child's position and fall back to the app icon when that entry is null.
		if (groupPosition == 0)
			logo.setImageResource(R.drawable.movie);
		else if (groupPosition == 1)
			logo.setImageResource(R.drawable.music);
		else if (icons.get(childPosition) != null)
			logo.setImageDrawable(icons.get(childPosition));
		else
			logo.setImageResource(R.drawable.icon);
		LinearLayout ll = new LinearLayout(context);
		TextView tv = getTextView1();
		// show only the last path segment of the child name
		String[] temp = getChild(groupPosition, childPosition).toString()
				.split("/");
		// Example: "/sdcard/Music/a.mp3" splits into "", "sdcard", "Music" and "a.mp3", so len is
		// 4 and temp[3], "a.mp3", is shown. A name with no slash is shown whole.
		int len = getChild(groupPosition, childPosition).toString()
				.split("/").length;
		tv.setText(temp[len - 1]);
		ll.addView(logo);
		ll.addView(tv);
		return ll;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group label that fills the width at 70 pixels tall with 50 pixels of left padding. Its black
	 * text color is set again in getGroupView.
	 */
	TextView getTextView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 70);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(50, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	/**
	 * Same as getTextView but with only 10 pixels of left padding, since this label sits after the
	 * child icon.
	 */
	TextView getTextView1() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 70);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(10, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	/**
	 * Fixed 70 by 70 pixel icon whose extra left padding indents child rows under their group.
	 */
	ImageView getImageView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(70, 70);
		ImageView img = new ImageView(context);
		img.setLayoutParams(lp);
		img.setPadding(25, 5, 5, 5);
		return img;
	}
}
