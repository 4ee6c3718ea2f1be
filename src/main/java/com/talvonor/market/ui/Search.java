/*
 * Shows a search box and a grid of suggested keywords loaded from the server, and opens
 * AppCategory with a title, a URL and the extra search=1. A typed query becomes a URL built here,
 * while a tapped keyword uses the URL that came with it. The HttpListener callbacks switch between
 * the progress bar, the grid and a no-network page, and tapping that page or the refresh button
 * asks for the keywords again.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.adapter.SearchAdapter;
import com.talvonor.market.bean.SearchKeyBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Search extends BaseActivity implements HttpListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView search_btn;
	private GridView mGridView;
	private SearchAdapter searchAdapter;
	private TextView notNetWork;
	private String title;
	private Button mbutton;
	private LinearLayout pageNotNetWork;
	private ProgressBar mProgressBar;
	private List<SearchKeyBean> searchKeys;

	private EditText edit_text_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onEvent(this, "Search");
		// Inflated by hand so the background can be set on the root view before it becomes the
		// content view.
		View v = LinearLayout.inflate(this, R.layout.search_soft, null);
		v.setBackgroundResource(R.drawable.customer_service_bg);
		setContentView(v);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView() {
		title = "搜 索";
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		searchKeys = new ArrayList<SearchKeyBean>();
		mProgressBar = (ProgressBar) findViewById(R.id.search_loading_pre);
		pageNotNetWork = (LinearLayout) findViewById(R.id.search_not_net_work);
		notNetWork = (TextView) findViewById(R.id.search_conn);
		mbutton = (Button) findViewById(R.id.search_refresh);
		search_btn = (TextView) findViewById(R.id.search_btn);
		edit_text_search = (EditText) findViewById(R.id.edit_text_search);
		UserConnection.getSearchKey(Search.this, this);
		mbutton.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.search_listview);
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
	public void onBegin(int type) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The type argument is ignored. Each response replaces the keyword list and gets a fresh
	 * adapter, which is why the grid's adapter and click listener are set here and not in
	 * initView.
	 */
	@Override
	public void onSuccess(int type, Object object) {
		searchKeys.clear();
		searchKeys.addAll((List<SearchKeyBean>) object);
		searchAdapter = new SearchAdapter(searchKeys, this);
		pageNotNetWork.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setAdapter(searchAdapter);
		mGridView.setOnItemClickListener(this);
		searchAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.GONE);
		// The refresh button appears only after a successful load; a press hides the grid until
		// the next response.
		mbutton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(int type, Object erorCode) {
		mProgressBar.setVisibility(View.GONE);
		pageNotNetWork.setVisibility(View.VISIBLE);
		// The whole no-network page becomes clickable, and its click is handled as the
		// search_not_net_work case in onClick.
		pageNotNetWork.setOnClickListener(this);
		notNetWork.setText("网络不给力!");
	}

	@Override
	public void onFinish(int type) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String url;
		switch (v.getId()) {

		case R.id.search_not_net_work:
			UserConnection.getSearchKey(Search.this, Search.this);
			pageNotNetWork.setVisibility(View.GONE);
			break;
		case R.id.search_btn:
			// 搜索按钮
			String edit_search = edit_text_search.getText().toString().trim();
			// trim() never returns null, so only the empty check decides; input of only spaces,
			// such as "   ", trims to "" and shows the toast.
			if (edit_search != null && !"".equals(edit_search)) {
				// For input qq the query part becomes s_applist={"list_id":"search","key":"qq"}. The
				// key is quoted as JSON, with = and ? escaped too, as the url is split at them.
				url = "http://api.example:9000/api.php?s_applist={\"list_id\":\""
						+ "search" + "\",\"key\":" + JSONObject.quote(edit_search)
						.replace("=", "\\u003d").replace("?", "\\u003f") + "}";
				Intent intent = new Intent();
				intent.putExtra("title", edit_search);
				intent.putExtra("url", url);
				// The same extra is sent for typed and tapped searches alike.
				intent.putExtra("search", 1);
				intent.setClass(this, AppCategory.class);
				startActivity(intent);
			} else {
				Toast.makeText(Search.this, "搜索框不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.search_refresh:
			UserConnection.getSearchKey(Search.this, this);
			mGridView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The position indexes searchKeys, the same list the adapter was built from in onSuccess.
		intent.putExtra("title", searchKeys.get(position).getSearchKeyName());
		intent.putExtra("url", searchKeys.get(position).getSearchKeyUrl());
		intent.putExtra("search", 1);
		intent.setClass(this, AppCategory.class);
		startActivity(intent);
	}

}
