/*
 * Binds MessageBean entries to rows. Unread messages show the icon and use black text; read ones
 * hide the icon and use the readed_msg colour. Only "text" messages show their content. A null
 * list yields an empty list view.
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
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.util.CrmUtil;

import java.util.List;

public class MessageListViewAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> msgList;
	private LayoutInflater mInflater;

	public MessageListViewAdapter(Context context, List<MessageBean> msgList) {
		this.context = context;
		this.msgList = msgList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	

	@Override
	public int getCount() {
		// Treats a null list as zero rows.
		return (msgList == null) ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row each call and ignores convertView, so both read-state branches set
		// every colour and the icon visibility.
		View view = mInflater.inflate(R.layout.item_message, null);

		ViewHolder holder = new ViewHolder();
		holder.msg_icon = (ImageView) view.findViewById(R.id.msg_icon);
		holder.msg_title = (TextView) view.findViewById(R.id.msg_tittle);
		holder.msg_date = (TextView) view.findViewById(R.id.msg_date);
		holder.msg_content = (TextView) view.findViewById(R.id.msg_content);

		MessageBean msg = msgList.get(position);
		// A null entry leaves the inflated layout unchanged.
		if (msg != null) {
			if (!msg.isMsgIsRead()) {
				holder.msg_icon.setVisibility(View.VISIBLE);

				holder.msg_title.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.msg_content.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.msg_date.setTextColor(context.getResources().getColor(
						R.color.black));
			} else {
				holder.msg_icon.setVisibility(View.GONE);

				holder.msg_title.setTextColor(context.getResources().getColor(
						R.color.readed_msg));
				holder.msg_content.setTextColor(context.getResources().getColor(
						R.color.readed_msg));
				holder.msg_date.setTextColor(context.getResources().getColor(
						R.color.readed_msg));
			}

			holder.msg_title.setText(msg.getMsgTitle());
			// Non-text messages clear the content field, so the row shows only the title and date.
			if (msg.getMsgType().equals("text")) {
				holder.msg_content.setText(msg.getMsgContent());
			} else {

				holder.msg_content.setText("");
			}
			// The stored date value is turned into display text by CrmUtil.getStrTime.
			holder.msg_date.setText(CrmUtil.getStrTime(msg.getMsgDate()));

		}

		return view;
	}

	private class ViewHolder {
		private ImageView msg_icon;
		private TextView msg_title;
		private TextView msg_date;
		private TextView msg_content;

	}
}
