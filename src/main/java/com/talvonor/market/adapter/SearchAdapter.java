/*
 * Fills a grid of search keywords. Each cell is inflated fresh with its keyword and a background
 * colour picked at random from the eight entries in colors. Each call logs the keyword and the
 * chosen index.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.bean.SearchKeyBean;
import com.talvonor.market.util.CrmLog;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<SearchKeyBean> searchKeys;
	/**
	 * Eight fully opaque ARGB colours (alpha FF), indexed by randomColor.
	 */
	private String[] colors = new String[] { "#FF39A5FD", "#FF2A7500",
			"#FF79DC31", "#FFF56C40", "#FFE73C68", "#FF7D4244", "#FF9E69DD",
			"#FFF5B934" };

	public SearchAdapter(List<SearchKeyBean> searchKeys, Context context) {
		this.searchKeys = searchKeys;
		this.context = context;
	}

	public int getCount() {
		return searchKeys.size();
	}

	public Object getItem(int position) {
		return searchKeys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		CrmLog.LOG("search", searchKeys.get(position).getSearchKeyName());
		View view1 = LayoutInflater.from(context).inflate(
				R.layout.searchgridview, null);

		ViewHolder holder = new ViewHolder();
		holder.bg = view1.findViewById(R.id.search_image_bg);

		// The colour is drawn again on every getView, so a cell can change colour each time it is
		// redrawn.
		int i = randomColor();
		CrmLog.LOG("search", i + "");
		holder.bg.setBackgroundColor(Color.parseColor(colors[i]));

		holder.key = (TextView) view1.findViewById(R.id.search_image_key);
		holder.key.setText(searchKeys.get(position).getSearchKeyName());
		return view1;
	}

	// Random index into colors
	public int randomColor() {
		// Math.random lies in [0,1), so the product truncates to 0..7, matching the eight colours;
		// e.g. 0.93 * 8 = 7.44 gives 7.
		int rgb = (int) (Math.random() * 8);
		return rgb;

	}

	class ViewHolder {
		View bg;
		TextView key;
	}

}
