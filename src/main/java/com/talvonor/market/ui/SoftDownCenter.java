/*
 * Shows software pages in a ViewPager with one action-bar tab per entry of the stored tab list,
 * which JsonParse builds from UserProfile. Tab and page stay in step, since selecting a tab sets
 * the pager item and a swipe selects the matching tab. The first page's fragment is built eagerly
 * and added by hand, while the others are created on demand in getItem and cached in
 * mTabPagerList. A search icon in the menu opens Search, and on a mobile data connection a dialog
 * from UiHelp is shown at start.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.STabBean;
import com.talvonor.market.bean.StabKeyValue;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.fragment.SoftPageFragment;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.JsonParse;
import com.talvonor.market.util.NetWorkConnect;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SoftDownCenter extends SherlockFragmentActivity implements
		ActionBar.TabListener, MenuItem.OnMenuItemClickListener,
		ViewPager.OnPageChangeListener {
	private ActionBar actionBar;
	private ViewPager soft_pager;
	private SoftPageFragment mHotSoftPage = null;
	/**
	 * Parsed tabs; the index of each entry is both its tab position and its page position.
	 */
	private List<STabBean> sTabList = new ArrayList<STabBean>();
	private STabBean sTabBean;
	/**
	 * One slot per tab; all but the first stay null until getItem fills them, so each page's
	 * fragment is built at most once.
	 */
	List<Fragment> mTabPagerList = new ArrayList<Fragment>();
	private List<SoftPageFragment> pageList;
	private AppContext appContext;
	/**
	 * Static, so the count outlives this activity. It starts at 3 and is replaced by the stored
	 * tab count, 0 without a stored list, and getCount returns it.
	 */
	private static int MAX_TAB_SIZE = 3;
	private StabKeyValue stabKeyValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sofe_down_center);
		appContext = AppContext.getAppContext(this);
		CrmUtil.checkLan(appContext);
		// Without a stored list, sTabList stays empty, the count becomes 0 and init adds no tabs
		// or pages.
		if (UserProfile.getStabList() != null) {
			sTabList.clear();
			sTabList.addAll(JsonParse.parseStab(UserProfile.getStabList()));
		}
		// Set before init attaches the adapter, because getCount returns this value.
		MAX_TAB_SIZE = sTabList.size();
		if (NetWorkConnect.isMobileConnected(SoftDownCenter.this)) {
			UiHelp.dialog(this);
		}
		init();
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

	public void init() {
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.software_center);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		soft_pager = (ViewPager) findViewById(R.id.software_container);
		TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager());
		soft_pager.setAdapter(mAdapter);
		soft_pager.setOnPageChangeListener(this);
		pageList = new ArrayList<SoftPageFragment>();
		if (sTabList.size() > 0) {
			for (int i = 0; i < sTabList.size(); i++) {
				sTabBean = sTabList.get(i);
				ActionBar.Tab tab = actionBar.newTab();
				tab.setText(sTabBean.getTab_name());
				tab.setTabListener(this);
				actionBar.addTab(tab);
				// Only the first tab gets its fragment here; unlike the pages made in getItem, it
				// gets no setFragmentHandle call.
				if (i == 0) {
					mHotSoftPage = new SoftPageFragment();
					mHotSoftPage.setTabOne(sTabBean.isTab_one());
					mHotSoftPage.setContext(this);
					mHotSoftPage.setUrl(sTabBean.getTab_url());
					CrmLog.LOG("istabone", sTabBean.isTab_one()+"");
					mHotSoftPage.setStabKeyvalueList(sTabBean
							.getStabKeyValeList());
					pageList.add(mHotSoftPage);
					mTabPagerList.add(mHotSoftPage);
				} else {
					pageList.add(null);
					mTabPagerList.add(null);
				}
			}
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The first page is also added straight into the pager container, under the tag the
			// pager gives page 0, so the pager finds it there and does not add it a second time.
			ft.add(R.id.software_container, mHotSoftPage, "android:switcher:" + R.id.software_container + ":0");
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		soft_pager.setCurrentItem(tab.getPosition());
		if(sTabList.get(tab.getPosition())!=null){
			MobclickAgent.onEvent(this, "Software",sTabList.get(tab.getPosition()).getTab_name());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// With no tabs it returns null; otherwise a null slot is filled once and the same
			// fragment is returned on later calls.
			if (mTabPagerList.size() > 0) {
				Fragment ft = mTabPagerList.get(position);
				if (ft == null) {
					sTabBean = sTabList.get(position);
					CrmLog.LOG("aaaa", "newHotSoftPage == null");
					SoftPageFragment newHotSoftPage = new SoftPageFragment();
					newHotSoftPage.setContext(SoftDownCenter.this);
					newHotSoftPage.setFragmentHandle();
					newHotSoftPage.setUrl(sTabBean.getTab_url());
					newHotSoftPage.setTabOne(sTabBean.isTab_one());
					newHotSoftPage.setStabKeyvalueList(sTabBean
							.getStabKeyValeList());
					// Caching the new fragment keeps getItem from building a second one for the
					// same position.
					mTabPagerList.set(position, newHotSoftPage);
					ft = newHotSoftPage;
				}
				return ft;
			}
			return null;
		}

		/**
		 * Left empty without calling super, so pages that leave the offscreen range are not
		 * detached and keep their fragments in place.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public int getCount() {
			return MAX_TAB_SIZE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are plain numbers, with position 0 giving "TAB 1"; the tabs themselves show
			// names from sTabList.
			return "TAB " + (position + 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has an empty title and shows only the search icon, so it is told apart by its
		// listener, not by its id.
		menu.add("").setIcon(R.drawable.search_1)
				.setOnMenuItemClickListener(this)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent mintent = new Intent(SoftDownCenter.this, Search.class);
		startActivity(mintent);
		// Returns false after starting Search, so the click is not reported as consumed.
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab calls onTabSelected, which sets the pager to the page it is already
		// on.
		actionBar.setSelectedNavigationItem(position);

	}
}
