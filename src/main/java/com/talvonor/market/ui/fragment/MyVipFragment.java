/*
 * Shows the device's VIP details: IMEI, registration date, warranty number and type, and sales and
 * service hotlines. On view creation it picks a save form or a read-only display by whether
 * UserProfile holds a registration date, then requests warranty and about data. Results are shown
 * and stored in UserProfile; failures redraw from stored values with string resources as hotline
 * defaults. The context from setContext starts WebPage and shows toasts.
 */
package com.talvonor.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.AboutBean;
import com.talvonor.market.bean.GuaranteeBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.WebPage;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.NetWorkConnect;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

/**
 * “我是VIP”的fragment<br>
 */
public class MyVipFragment extends Fragment implements HttpListener {
	private Context context = null;
	/**
	 * True once UserProfile holds a registration date; set only in initWidget and never reset
	 * here.
	 */
	private boolean isRegistered = false;
	/**
	 * Url for the more-info page; null until a warranty result arrives or failure type 5 reads it
	 * from UserProfile, and passed unchanged as WebPage's "url" extra.
	 */
	private String moreVipInfoUrl = null;
	/**
	 * Hotline defaults read from resources in onCreateView; onFailure passes them to UserProfile
	 * as fallbacks for missing stored numbers.
	 */
	String telSell;
	String telService;

	private TextView textViewOfImei = null;
	private TextView textViewOfRegisterDate = null;
	private TextView textViewOfSalesHotline = null;
	private TextView textViewOfServiceHotline = null;
	private TextView textViewOfGuaranteeNo = null;
	private TextView textViewOfGuaranteeType = null;
	private EditText editTextOfGuaranteeNo = null;
	private EditText editTextOfGuaranteeType = null;
	private Button buttonOfSave = null;
	private Button buttonOfMoreVipInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(),"MyVIP");
		View view = inflater.inflate(R.layout.fragment_my_vip, container, false);
		CrmLog.LOG_I("MyVipFragment", "MyVipFragment is created");
		textViewOfImei = (TextView) view.findViewById(R.id.text_view_of_imei);
		textViewOfRegisterDate = (TextView) view
				.findViewById(R.id.text_view_of_register_date);
		textViewOfSalesHotline = (TextView) view
				.findViewById(R.id.text_view_of_sales_hotline);
		textViewOfServiceHotline = (TextView) view
				.findViewById(R.id.text_view_of_service_hotline);
		textViewOfGuaranteeNo = (TextView) view
				.findViewById(R.id.text_view_of_guarantee_no);
		textViewOfGuaranteeType = (TextView) view
				.findViewById(R.id.text_view_of_guarantee_type);
		editTextOfGuaranteeNo = (EditText) view
				.findViewById(R.id.edit_text_of_guarantee_no);
		editTextOfGuaranteeType = (EditText) view
				.findViewById(R.id.edit_text_of_guarantee_type);
		buttonOfSave = (Button) view.findViewById(R.id.button_of_save);
		buttonOfMoreVipInfo = (Button) view.findViewById(R.id.button_of_more_vip_info);
		// initWidget sends both requests before telSell and telService are read below, so
		// onFailure gets these defaults only if it runs after onCreateView returns.
		initWidget();
		telSell = getString(R.string.tel_sell);
		telService = getString(R.string.tel_service);
		return view;
	}

	public void initWidget() {
		// A stored registration date is the only test of registration; any non-null value, even an
		// empty one, counts.
		if (UserProfile.getRegisterDate() != null) {
			isRegistered = true;
		}
		textViewOfImei.setText(AppContext.getAppContext(getActivity()).IMEI);
		buttonOfMoreVipInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the context from setContext, which must be set before the button is tapped;
				// the url is whatever moreVipInfoUrl holds at tap time.
				Intent intent = new Intent(context, WebPage.class);
				intent.putExtra("title", "更多VIP信息");
				intent.putExtra("url", moreVipInfoUrl);
				context.startActivity(intent);
			}
			
		});
		// Registered devices get the read-only views and no save listener; otherwise visibility is
		// left as the layout sets it.
		if (isRegistered) {
			// 已保存过
			buttonOfSave.setVisibility(View.GONE);
			buttonOfMoreVipInfo.setVisibility(View.VISIBLE);
			editTextOfGuaranteeNo.setVisibility(View.GONE);
			editTextOfGuaranteeType.setVisibility(View.GONE);
			textViewOfGuaranteeNo.setVisibility(View.VISIBLE);
			textViewOfGuaranteeType.setVisibility(View.VISIBLE);
		} else {
			buttonOfSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent first; the network check after it only adds a toast when
					// getConnectedType reports -1 and does not stop the request.
					UserConnection.setGuarantee(getActivity(),
							MyVipFragment.this,
							editTextOfGuaranteeNo.getText().toString(),
							editTextOfGuaranteeType.getText().toString());
					int networkType = NetWorkConnect
							.getConnectedType(MyVipFragment.this.context);
					if (networkType == -1) {
						UiHelp.toast(context);
					}
				}
			});
		}

		// 获得保修信息和热线
		UserConnection.getGuarantee(getActivity(), this);
		// Both requests go out on every view creation, registered or not; their results come to
		// this one listener and are told apart by type.
		UserConnection.about(getActivity(), this);

	}

	@Override
	public void onBegin(int type) {
	}

	@Override
	public void onSuccess(int type, Object object) {
		// Types 5 and 6 carry a GuaranteeBean and any other success type is cast to AboutBean, so
		// a new request type using this listener needs its own case here.
		if (type == 5 || type == 6) {
			// 这是保修信息
			buttonOfSave.setVisibility(View.GONE);
			buttonOfMoreVipInfo.setVisibility(View.VISIBLE);
			editTextOfGuaranteeNo.setVisibility(View.GONE);
			editTextOfGuaranteeType.setVisibility(View.GONE);
			textViewOfGuaranteeNo.setVisibility(View.VISIBLE);
			textViewOfGuaranteeType.setVisibility(View.VISIBLE);
			GuaranteeBean guaranteeBean = (GuaranteeBean) object;
			textViewOfRegisterDate.setText(guaranteeBean.getRegisterDate());
			textViewOfGuaranteeNo.setText(guaranteeBean.getGuaranteeNo());
			textViewOfGuaranteeType.setText(guaranteeBean.getGuaranteeType());
			moreVipInfoUrl = guaranteeBean.getMoreVipInfoUrl();
			// Once a non-null registration date is stored here, the next initWidget takes the
			// registered path.
			UserProfile.setRegisterDate(guaranteeBean.getRegisterDate());
			UserProfile.setGuaranteeNo(guaranteeBean.getGuaranteeNo());
			UserProfile.setGuaranteeType(guaranteeBean.getGuaranteeType());
			UserProfile.setMoreVipInfoUrl(guaranteeBean.getMoreVipInfoUrl());
			UserProfile.flush();

		} else {
			AboutBean aboutBean = (AboutBean) object;
			textViewOfSalesHotline.setText(aboutBean.getTel_sell());
			textViewOfServiceHotline.setText(aboutBean.getTel_service());
			UserProfile.setSalesHotline(aboutBean.getTel_sell());
			UserProfile.setServiceHotline(aboutBean.getTel_service());
			UserProfile.flush();

		}
	}

	@Override
	public void onFailure(int type, Object erorCode) {
		// Failure type 5 redraws every field from UserProfile, with the resource numbers as
		// hotline fallbacks; type 4 redraws only the hotlines, and other types change nothing.
		if (type == 5) {
			// 本地保存的注册信息
			textViewOfRegisterDate.setText(UserProfile.getRegisterDate());
			textViewOfSalesHotline.setText(UserProfile
					.getSalesHotline(telSell));
			textViewOfServiceHotline.setText(UserProfile
					.getServiceHotline(telService));
			textViewOfGuaranteeNo.setText(UserProfile.getGuaranteeNo());
			textViewOfGuaranteeType.setText(UserProfile.getGuaranteeType());
			moreVipInfoUrl = UserProfile.getMoreVipInfoUrl();
		} else {
			if (type == 4) {
				// 本地保存的关于中的信息
				textViewOfSalesHotline.setText(UserProfile
						.getSalesHotline(telSell));
				textViewOfServiceHotline.setText(UserProfile
						.getServiceHotline(telService));
			}
		}
	}

	@Override
	public void onFinish(int type) {

	}

	public void setContext(Context context) {
		this.context = context;
	}

}
