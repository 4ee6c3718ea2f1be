/*
 * Shows a points value in one text view. initWidget sets it to "500" each time the view is built.
 * The HttpListener callbacks are empty, so no request changes it.
 */
package com.talvonor.market.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.http.HttpListener;

public class JifenFragment extends Fragment implements  HttpListener{
	private Context context = null;
	private TextView txtJifen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_jifen, container, false);
		initWidget(view);
		return view;
	}
	
	/**
	 * Needs the inflated view and runs once per onCreateView, so the value is set again whenever
	 * the view is recreated.
	 */
	public void initWidget(View v){
		txtJifen = (TextView) v.findViewById(R.id.txt_jifen);
		txtJifen.setText("500");
		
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
	
	public void setContext(Context context){
		this.context = context;
	}
}
