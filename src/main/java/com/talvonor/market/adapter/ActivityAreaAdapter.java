/*
 * Feeds a list view with one row per ActivityAreaBean from the list passed to the constructor.
 * Each getView call inflates a new item_activity_area row and stores its four views in a holder.
 * It then fills them from the bean at that position: the title text, a fixed picture, and a logo
 * and time label chosen by the bean's timeOut value. getCount reads the list's size on every call,
 * so the row count follows the current contents of the caller's list.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.bean.ActivityAreaBean;

import java.util.List;

public class ActivityAreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ActivityAreaBean> activityAreaBeans;
	private ActivityAreaBean activityAreaBean;
	private Context context;

	/**
	 * Keeps the caller's list itself, not a copy. The layout inflater comes from the context's
	 * system services, so the context must already be usable here.
	 */
	public ActivityAreaAdapter(List<ActivityAreaBean> _activityAreaBeans,
			Context _context) {
		context = _context;
		activityAreaBeans = _activityAreaBeans;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return activityAreaBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with a null parent, so every call builds a fresh row and the incoming
		// convertView is replaced.
		convertView = mInflater.inflate(R.layout.item_activity_area, null);
		ActivityAreaHolder itemActivityArea = new ActivityAreaHolder();
		itemActivityArea.txtTitile = (TextView) convertView
				.findViewById(R.id.activity_area_title);
		itemActivityArea.imageActivity = (ImageView) convertView
				.findViewById(R.id.image_activity_area);
		itemActivityArea.txtActivityTime = (TextView) convertView
				.findViewById(R.id.txt_activity_time);
		itemActivityArea.imgActivityLogo = (ImageView) convertView
				.findViewById(R.id.img_activity_area_logo);
		ActivityAreaBean activityAreaBean = activityAreaBeans.get(position);
		// A timeOut of 0 shows the old-activity logo with the expired label. A timeOut of 1 shows
		// the new logo with a gold background behind the in-progress label. Any other value keeps
		// the layout's own logo and time text.
		switch (activityAreaBean.getTimeOut()) {
		case 0: {
			itemActivityArea.imgActivityLogo
					.setImageResource(R.drawable.activity_old);
			itemActivityArea.txtActivityTime.setText("已过期");
		}
			break;
		case 1: {
			itemActivityArea.imgActivityLogo
					.setImageResource(R.drawable.activity_new);
			itemActivityArea.txtActivityTime
					.setBackgroundResource(R.color.text_gold);
			itemActivityArea.txtActivityTime.setText("活动进行中");
		}
			break;
		default:
			break;
		}
		itemActivityArea.imageActivity.setImageResource(R.drawable.activity_img);
		itemActivityArea.txtTitile.setText(activityAreaBean.getActivityTitle());
		return convertView;
	}

	/**
	 * Holds the looked-up row views, but each instance lives only for a single getView call.
	 */
	class ActivityAreaHolder {
		TextView txtTitile, txtActivityTime;
		ImageView imageActivity, imgActivityLogo;
	}
}
