/*
 * Lists activity entries and opens the tapped entry's address in WebPage under its title.
 * initWidget builds the entries in code rather than from a request, and the HttpListener callbacks
 * do nothing. The context stored by setContext is passed to the adapter and used to start WebPage,
 * so it must be set before the view is created and before any tap.
 */
package com.talvonor.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvonor.market.R;
import com.talvonor.market.adapter.ActivityAreaAdapter;
import com.talvonor.market.bean.ActivityAreaBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.ui.WebPage;

import java.util.ArrayList;
import java.util.List;

public class ActivityAreaFragment extends Fragment implements HttpListener,
		AdapterView.OnItemClickListener {
	/**
	 * Stays null until setContext is called; both the adapter and onItemClick use it.
	 */
	private Context context = null;
	private ListView listActivityArea;
	/**
	 * Scratch reference reused while the list is filled; after initWidget it points at the last
	 * entry.
	 */
	private ActivityAreaBean activityAreaBean;
	/**
	 * Backing list for the adapter; onItemClick indexes it by row position, so its order must
	 * match the order the adapter shows.
	 */
	private List<ActivityAreaBean> activityAreaBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity_area,
				container, false);
		// 初始化数据和控件
		initWidget(view);
		return view;
	}

	/**
	 * Builds five entries with ids 1 to 5, all with the same title and urls; the first three have
	 * timeout 1 and the last two timeout 0. Each call makes a new list, so the entries and the
	 * adapter are rebuilt every time the view is created.
	 */
	public void initWidget(View view) {
		// 数据获取
		activityAreaBeans = new ArrayList<ActivityAreaBean>();
		
		activityAreaBean = new ActivityAreaBean();
		activityAreaBean.setActivityImageUrl("http://www.baidu.com");
		activityAreaBean.setActivityUrl("http://www.baidu.com");
		activityAreaBean.setId(1);
		activityAreaBean.setActivityTitle("一触即得");
		activityAreaBean.setTimeOut(1);
		activityAreaBeans.add(activityAreaBean);
		
		activityAreaBean = new ActivityAreaBean();
		activityAreaBean.setActivityImageUrl("http://www.baidu.com");
		activityAreaBean.setActivityUrl("http://www.baidu.com");
		activityAreaBean.setId(2);
		activityAreaBean.setActivityTitle("一触即得");
		activityAreaBean.setTimeOut(1);
		activityAreaBeans.add(activityAreaBean);
		
		activityAreaBean = new ActivityAreaBean();
		activityAreaBean.setActivityImageUrl("http://www.baidu.com");
		activityAreaBean.setActivityUrl("http://www.baidu.com");
		activityAreaBean.setId(3);
		activityAreaBean.setActivityTitle("一触即得");
		activityAreaBean.setTimeOut(1);
		activityAreaBeans.add(activityAreaBean);
		
		activityAreaBean = new ActivityAreaBean();
		activityAreaBean.setActivityImageUrl("http://www.baidu.com");
		activityAreaBean.setActivityUrl("http://www.baidu.com");
		activityAreaBean.setId(4);
		activityAreaBean.setActivityTitle("一触即得");
		activityAreaBean.setTimeOut(0);
		activityAreaBeans.add(activityAreaBean);
		
		activityAreaBean = new ActivityAreaBean();
		activityAreaBean.setActivityImageUrl("http://www.baidu.com");
		activityAreaBean.setActivityUrl("http://www.baidu.com");
		activityAreaBean.setId(5);
		activityAreaBean.setActivityTitle("一触即得");
		activityAreaBean.setTimeOut(0);
		activityAreaBeans.add(activityAreaBean);

		listActivityArea = (ListView) view.findViewById(R.id.list_activity_area);
		ActivityAreaAdapter activityAreaAdapter = new ActivityAreaAdapter(
				activityAreaBeans, context);
		listActivityArea.setAdapter(activityAreaAdapter);
		listActivityArea.setOnItemClickListener(this);
	}

	@Override
	public void onBegin(int type) {
	}

	@Override
	public void onSuccess(int type, Object object) {

	}

	@Override
	public void onFailure(int type, Object erorCode) {

	}

	@Override
	public void onFinish(int type) {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list adds no header views, so position is the index into activityAreaBeans; tapping
		// the fourth row, for example, opens the entry with id 4.
		ActivityAreaBean activityBean = activityAreaBeans.get(position);
		Intent intent = new Intent();
		intent.putExtra("title", activityBean.getActivityTitle());
		intent.putExtra("url", activityBean.getActivityUrl());
		// WebPage reads the "title" and "url" extras set above.
		intent.setClass(context, WebPage.class);
		context.startActivity(intent);
		
	}

}
