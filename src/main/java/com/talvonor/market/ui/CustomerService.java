/*
 * Builds five fragments once in onCreate and shows one at a time in R.id.customer_container,
 * chosen by the action bar tab that is selected. Tab i maps to fragments[i] by position, so the
 * array order must stay the same as the order of the tab titles. Four of the fragments are given
 * this activity through setContext before any tab exists; AboutFragment gets none. Analytics
 * sessions follow onResume and onPause, and the up arrow closes the screen.
 */
package com.talvonor.market.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.ui.fragment.AboutFragment;
import com.talvonor.market.ui.fragment.ActivityAreaFragment;
import com.talvonor.market.ui.fragment.FeedbackFragment;
import com.talvonor.market.ui.fragment.JifenFragment;
import com.talvonor.market.ui.fragment.MyVipFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Customer service: My VIP, Points, Activity area, Feedback and About, one action bar tab each.
 */
public class CustomerService extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Indexed by tab position, and filled before any addTab call so that onTabSelected never reads
	 * it while it is null.
	 */
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		MyVipFragment myVip = new MyVipFragment();
		myVip.setContext(this);
		JifenFragment jifen = new JifenFragment();
		jifen.setContext(this);
		ActivityAreaFragment activityArea = new ActivityAreaFragment();
		activityArea.setContext(this);
		FeedbackFragment feedback = new FeedbackFragment();
		feedback.setContext(this);
		// Order here must match the titles added below: VIP, points, activity area, feedback,
		// about.
		fragments = new Fragment[] { myVip, jifen, activityArea, feedback, new AboutFragment() };
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("客服中心");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String name : new String[] { "我是VIP", "积分", "活动专区", "意见反馈", "关于我们" }) {
			actionBar.addTab(actionBar.newTab().setText(name).setTabListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// replace removes whatever fragment was showing, which is why onTabUnselected and
		// onTabReselected have nothing to do. No commit is called here, because the action bar
		// owns the transaction it passes in.
		ft.replace(R.id.customer_container, fragments[tab.getPosition()]);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only finishes this screen, which returns to whatever screen started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
