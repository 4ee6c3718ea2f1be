/*
 * Collects feedback text plus an optional phone and name and sends them through UserConnection.
 * Only the content field is required. On success all three fields are cleared, focus returns to
 * the content field and the request's returned string is shown. On failure UiHelp shows its toast.
 * Toasts use the context from setContext.
 */
package com.talvonor.market.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvonor.market.R;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

public class FeedbackFragment extends Fragment implements View.OnClickListener , HttpListener{
	/**
	 * Used for every toast here and stays null until setContext is called.
	 */
	private Context context = null;
	private EditText editTextOfContent = null;
	private EditText editTextOfPhone = null;
	private EditText editTextOfName = null;
	private Button buttonOfSubmit = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "FeedBack");
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		CrmLog.LOG_I("FeedbackFragment", "FeedbackFragment is created");
		editTextOfContent = (EditText) view.findViewById(R.id.edit_text_of_content);
		editTextOfPhone = (EditText) view.findViewById(R.id.edit_text_of_phone);
		editTextOfName = (EditText) view.findViewById(R.id.edit_text_of_name);
		buttonOfSubmit = (Button) view.findViewById(R.id.button_of_submit);
		
		buttonOfSubmit.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		String content = editTextOfContent.getText().toString();
		String phone = editTextOfPhone.getText().toString();
		String name = editTextOfName.getText().toString();
		// getText().toString() on an EditText never gives null, so this is in effect an empty
		// test: text made only of spaces passes and is sent, and phone and name may be empty.
		if(content!=null&&!content.equals("")){
			UserConnection.submitFeedback(getActivity(),this, content, phone, name);
		}else{			
			Toast.makeText(context, "请先填写意见！", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onBegin(int type) {
		
	}
	@Override
	public void onSuccess(int type, Object object) {
		// The success payload is taken to be the message text to show; any other type makes this
		// cast throw ClassCastException.
		String feedBack = (String)object;
		editTextOfContent.setText("");
		editTextOfPhone.setText("");
		editTextOfName.setText("");
		// Both focus flags are set before requestFocus so the content field can take focus for the
		// next entry.
		editTextOfContent.setFocusable(true);
		editTextOfContent.setFocusableInTouchMode(true);
		editTextOfContent.requestFocus();
		Toast.makeText(context, feedBack, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onFinish(int type) {
		
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	@Override
	public void onFailure(int type, Object erorCode) {
		UiHelp.toast(context);
	}
}
