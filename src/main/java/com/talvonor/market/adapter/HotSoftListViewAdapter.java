/*
 * Binds a list of ApkBean to rows that show name, download count, size, a status-dependent action
 * label, a new/hot badge and an icon read through the image cache. Count and items come straight
 * from apks, and getApks returns that same list rather than a copy. Each getView inflates a fresh
 * row and ignores convertView, so every field is set from the bean on every call.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.ApkBean;
import com.talvonor.market.cache.CrmImageCache;
import com.talvonor.market.util.CrmUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class HotSoftListViewAdapter extends BaseAdapter {

	private List<ApkBean> apks;
	private Context context;
	private LayoutInflater mInflater;
	private Bitmap defaultBitmap;
	private AppContext appContext;
	/**
	 * "#.##" prints at most two decimals and drops trailing zeros, e.g. 3.50 becomes "3.5".
	 */
	DecimalFormat df;
	HashMap<String, List<ApkBean>> apkss;

	public HotSoftListViewAdapter(List<ApkBean> apks, Context context) {
		this.apks = apks;
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		// Loaded from assets once per adapter; the image cache gets it as the default icon for
		// every row.
		if (defaultBitmap == null)
			defaultBitmap = CrmUtil.getImageFromAssetsFile(context,
					"apk_default.png");
		df = new DecimalFormat("#.##");
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Callers get the backing list itself, so changes to it appear after the adapter is refreshed.
	 */
	public List<ApkBean> getApks() {
		return apks;
	}

	public int getCount() {
		int count = apks.size();

		return count;
	}

	public Object getItem(int position) {
		return apks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ApkBean apkBean = apks.get(position);

		View view = mInflater.inflate(R.layout.item_soft, null);

		ViewHolder mvHolder = new ViewHolder();

		mvHolder.item_name = (TextView) view.findViewById(R.id.item_name);
		mvHolder.itemIcon = (ImageView) view.findViewById(R.id.item_icon);
		mvHolder.item_size = (TextView) view.findViewById(R.id.item_size);
		mvHolder.item_action_name = (TextView) view
				.findViewById(R.id.action_name);
		mvHolder.itemStatus = (ImageView) view.findViewById(R.id.item_status);
		mvHolder.item_down_num = (TextView) view
				.findViewById(R.id.item_down_num);
		mvHolder.item_down_num.setText(apkBean.getDownCount() + "下载");
		mvHolder.item_name.setText(apkBean.getApkName());
		// Divides the raw size by 1024.0 before appending "M"; e.g. 3584 gives 3.5, shown as
		// "3.5M".
		mvHolder.item_size.setText(df.format(apkBean.getSize() / 1024.0) + "M");

		// Action label depends on the apk's install/download status
		switch (apkBean.getApkstatus()) {
		// Statuses 0 and 8 share the same "open" label. Any status not listed leaves the label as
		// inflated from the layout.
		case 0:
			mvHolder.item_action_name.setText("打开");
			break;
		case 8:
			mvHolder.item_action_name.setText("打开");
			break;
		case 5:
			mvHolder.item_action_name.setText("重新下载");
			break;
		case 3:
			mvHolder.item_action_name.setText("下载");
			break;
		case 10:
			mvHolder.item_action_name.setText("更新");
			break;
		case 2:
			mvHolder.item_action_name.setText("等待中...");
			break;
		}

		// Comparing against the constant means a null condition matches neither branch; any other
		// value leaves the badge as the layout's default.
		if ("new".equals(apkBean.getApkCondition())) {
			mvHolder.itemStatus.setImageResource(R.drawable.new_apk);
		} else if ("hot".equals(apkBean.getApkCondition())) {
			mvHolder.itemStatus.setImageResource(R.drawable.hot_apk);
		}

		CrmImageCache.readCache(appContext, mvHolder.itemIcon,
				apkBean.getIconUrl(), defaultBitmap);

		return view;
	}

	class ViewHolder {
		ImageView itemAction, itemIcon, itemStatus;
		TextView item_name, item_size, item_action_name, item_down_num;
	}
}
