/*
 * Feeds an endlessly scrolling banner flow. getCount reports Integer.MAX_VALUE, and getView folds
 * each growing position onto the menu list, or onto the built-in drawable array when that list is
 * empty. getView stores the folded index as the view's tag and registers the adapter itself as the
 * click listener, so onClick reads the tag back to find the tapped entry. A tap logs an analytics
 * event, then either opens another app ("doopen") or opens the in-app WebPage ("url"). onClick
 * re-checks menuList at tap time, so it must pick the same branch getView used.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.HomeMenuBean;
import com.talvonor.market.cache.CrmImageCache;
import com.talvonor.market.ui.WebPage;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeViewFlowAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Fallback banners used only when menuList is empty; with five entries, position 7 shows index
	 * 7 % 5 = 2.
	 */
	private final int[] images = { R.drawable.banner_huangli_0807,
			R.drawable.banner_weichat_0807, R.drawable.banner_qiushi_0807,
			R.drawable.banner_book_0807, R.drawable.banner_news_0807 };
	private List<HomeMenuBean> menuList;

	private LayoutInflater mInflater;
	private Context context;
	private Bitmap defaultBitmap;
	private AppContext appContext;

	public HomeViewFlowAdapter(Context context, List<HomeMenuBean> menuList) {
		this.context = context;
		this.menuList = menuList;
		appContext = (AppContext) context.getApplicationContext();
		// Loaded from assets once per adapter and handed to the image cache as the default image
		// for every banner.
		if (defaultBitmap == null)
			defaultBitmap = CrmUtil.getImageFromAssetsFile(context,
					"banner_default.png");
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Effectively endless so the banner flow can keep scrolling in a loop
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the raw position as an Integer, not a bean, because the count is unbounded.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused; only a missing view is inflated.
			convertView = mInflater.inflate(R.layout.item_home_viewflow, null);
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.ja_logo = (ImageView) convertView.findViewById(R.id.imgView);
		// The size check comes before the modulo, so an empty list never divides by zero.
		if (menuList.size() > 0) {
			// Example: with 3 menus, position 1000 maps to 1000 % 3 = 1.
			HomeMenuBean homeMenuBean = menuList.get(position % menuList.size());
			CrmImageCache.readCache(appContext, viewHolder.ja_logo,
					homeMenuBean.getMenuIcon(), defaultBitmap, 640, 200);
			// The tag holds the list index, not the raw position, so onClick can index menuList
			// directly.
			convertView.setTag(position % menuList.size());
		} else {
			viewHolder.ja_logo.setImageResource(images[position % images.length]);
			convertView.setTag(position % images.length);
		}

		convertView.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder {
		ImageView ja_logo;
	}

	@Override
	public void onClick(View v) {

		// Recovers the index that getView stored as the tag.
		int j = Integer.parseInt(v.getTag().toString());

		if (menuList.size() > 0) {
			HomeMenuBean adBean = menuList.get(j);
			MobclickAgent.onEvent(context, "IGrid", adBean.getMenuTag());
			if ("doopen".equals(adBean.getMenuType())) {
				// getMenuLoc is split on a literal pipe (escaped because split takes a regex); the
				// first part and the second part become the two arguments to openSoftware.
				String doopen[] = adBean.getMenuLoc().split("\\|");
				try {
					UiHelp.openSoftware(context, doopen[0],doopen[1]);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			} else if ("url".equals(adBean.getMenuType())) {
				// Opens WebPage with the entry's name as "title" and its location as "url".
				Intent intent = new Intent();
				intent.putExtra("title", adBean.getMenuName());
				intent.putExtra("url", adBean.getMenuLoc());
				intent.setClass(context, WebPage.class);
				context.startActivity(intent);
			}
		} else {
			// Fallback banners: index 1 is the WeChat banner
			if(j==1){
				try {
					UiHelp.openSoftware(context, "com.tencent.mm",null);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}else
				Toast.makeText(context, "网络不给力!", 2000).show();
		}
	}
}
