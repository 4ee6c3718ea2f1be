/*
 * Shows the user's messages, first from the local SQLite table TENCRM_MSG and then from a server
 * request whose results are put ahead of the stored ones and saved to the same table. Tapping a
 * message marks it read in memory and in the table, then opens a detail screen for "text" messages
 * or a web page for "url" messages. Long-pressing asks for confirmation, then deletes the row from
 * the table and the item from the list. Each database method builds a new DataBaseHelper, works
 * inside one transaction and closes the database before it returns.
 */
package com.talvonor.market.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;
import com.talvonor.market.adapter.MessageListViewAdapter;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.MessageBean;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.DataBaseHelper;
import com.talvonor.market.util.CrmLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Message extends BaseActivity implements HttpListener,
		MenuItem.OnMenuItemClickListener {

	private ListView msgListView;
	/**
	 * Backing list handed to the adapter; every change to it here is followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<MessageBean> msgList = new ArrayList<MessageBean>();
	private MessageListViewAdapter adapter;
    
    /**
     * Reassigned by each database method below rather than kept open across calls.
     */
    private Cursor cursor;
	private SQLiteDatabase db;
	private DataBaseHelper dataBaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		MobclickAgent.onEvent(this, "MsgCenter");
		// Must run before getMsgData, whose finally block calls adapter.notifyDataSetChanged() and
		// would fail on a null adapter.
		initView();
		getMsgData();
		// Starts after the stored messages are loaded, so onSuccess can put the fetched batch
		// ahead of them.
		UserConnection.getMessage(Message.this, Message.this);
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

	private void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.title_activity_message);
		actionBar.setDisplayHomeAsUpEnabled(true);
		invalidateOptionsMenu();

		msgListView = (ListView) findViewById(R.id.msg_list);
		// A transparent selector means a pressed row shows no highlight.
		msgListView.setSelector(android.R.color.transparent);
		
		adapter = new MessageListViewAdapter(this,msgList);
		msgListView.setAdapter(adapter);
		
		msgListView.setOnItemClickListener(onItemClickListener);
		msgListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MessageBean messageBean = (MessageBean) adapter.getItem(position);
			// The table, the bean and the shared flag change only on the first tap of an unread
			// message; later taps just open it.
			if(!messageBean.isMsgIsRead()){
				
				updataMsgData(msgList.get(position).getMsgId());
				
				messageBean.setMsgIsRead(true);
				adapter.notifyDataSetChanged();
				
				AppContext.MSG_DATA_CHANGE = true;
			}

			// Types other than "text" and "url" are only marked read and open nothing.
			if (messageBean.getMsgType().equals("text")) {				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString("title", "消息正文");
				bundle.putString("msg_title",
						messageBean.getMsgTitle());
				bundle.putString("context", msgList.get(
						position).getMsgContent());
				intent.putExtras(bundle);
				intent.setClass(Message.this, MessageDetail.class);
				startActivity(intent);

			} else if (messageBean.getMsgType().equals("url")) {
				Intent intent = new Intent();
				intent.putExtra("title", messageBean.getMsgTitle());
				intent.putExtra("url", messageBean.getMsgUrl());
				intent.setClass(Message.this, WebPage.class);
				startActivity(intent);
			}

		}
	};
	
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			CrmLog.LOG("Message OnItemLongClickListener", "position : "+position);
			deleteDialog(position);
			// Returning true consumes the long press, so the item click listener is not also fired
			// for the same touch.
			return true;
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
	}

	@Override
	public void onSuccess(int type, Object object) {
		// The type argument is ignored, and the result is cast to a list of messages; the flag is
		// set only for a non-empty batch.
		if (((List<MessageBean>) object).size() > 0) {
			AppContext.MSG_DATA_CHANGE = true;
		}

		// The batch goes to index 0 in its own order; for example, stored [5, 4] and fetched [7,
		// 6] give [7, 6, 5, 4].
		msgList.addAll(0, (List<MessageBean>) object);		
		insertMsgData(((List<MessageBean>) object));
		
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onFailure(int type, Object erorCode) {
	}

	@Override
	public void onFinish(int type) {
	}

	/**
	 * All rows are written in one transaction, so an exception rolls back the whole batch and is
	 * swallowed. SQLiteDatabase.insert itself returns -1 on a failed row rather than throwing, so
	 * such rows are skipped while the others commit. MessageBean.ID is passed as the null-column
	 * hack.
	 */
	private void insertMsgData(List<MessageBean> mBeans) {
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			MessageBean mBean = null;
			for (int i = 0; i < mBeans.size(); i++) {
				mBean = mBeans.get(i);
				ContentValues values = new ContentValues();
				values.put(MessageBean.MSG_ID, mBean.getMsgId());
				values.put(MessageBean.MSG_TITLE, mBean.getMsgTitle());
				values.put(MessageBean.MSG_CONTEXT, mBean.getMsgContent());
				values.put(MessageBean.MSG_DATE, mBean.getMsgDate());
				values.put(MessageBean.MSG_TYPE, mBean.getMsgType());
				values.put(MessageBean.MSG_IS_READ, mBean.isMsgIsRead());
				values.put(MessageBean.MSG_URL, mBean.getMsgUrl());
				db.insert("TENCRM_MSG", MessageBean.ID, values);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {

		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Sets the read column to "1" on every row with this message id; getMsgData reads any non-zero
	 * value as read.
	 */
	private void updataMsgData(int msgId) {
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MessageBean.MSG_IS_READ, "1");
			db.update("TENCRM_MSG", values, MessageBean.MSG_ID + "=?",
					new String[] { msgId + "" });
			db.setTransactionSuccessful();

		} catch (Exception e) {

		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Loads all stored rows into msgList with the highest MSG_ID first, reading fields by column
	 * index 1 to 7, so it depends on the table's column order. SQLite sorts NULLs last under DESC,
	 * so stopping at the first null id skips only rows without an id. Errors are printed, and the
	 * list is refreshed with whatever rows were read.
	 */
	private void getMsgData() {
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			cursor = db.query("TENCRM_MSG", null, null, null, null, null, MessageBean.MSG_ID + " DESC");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();				
				while (!cursor.isAfterLast()) {
					if(cursor.getString(1)==null){
						break;
					}
					MessageBean mBean = new MessageBean();
					mBean.setMsgId(cursor.getInt(1));
					mBean.setMsgTitle(cursor.getString(2));
					mBean.setMsgContent(cursor.getString(3));
					mBean.setMsgDate(cursor.getInt(4));
					mBean.setMsgType(cursor.getString(5));
					// Any non-zero value counts as read, which matches both the boolean insert and
					// the "1" written by updataMsgData.
					if(cursor.getInt(6) == 0){
						mBean.setMsgIsRead(false);
					}else{
						mBean.setMsgIsRead(true);
					}	
	
					mBean.setMsgUrl(cursor.getString(7));
					msgList.add(mBean);		
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			cursor.close();
			db.close();
			// This call is in the finally block, so the list redraws even when the query fails
			// part-way.
			adapter.notifyDataSetChanged();			
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false so the click is left to other handlers; no item registers this listener
		// here.
		return false;
	}

	private void deleteDialog(final int position) {
		// Holds the bean rather than the position, because the list can shift before the user
		// confirms.
		final MessageBean messageBean = msgList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除本条消息？");
		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// messages fetched meanwhile go to the top, so the asked one is looked up again
				deleteMsgData(msgList.indexOf(messageBean));
			}
		});
		// 取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		// A touch outside the dialog no longer dismisses it; a button must be chosen.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	private void deleteMsgData(int position) {
		CrmLog.LOG("deleteMsgData ","deleteMsgData true "+position);
		dataBaseHelper = new DataBaseHelper(this);
		db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deletes by the message id of the item at this position.
			db.delete("TENCRM_MSG", MessageBean.MSG_ID+" =?", new String[]{msgList.get(position).getMsgId()+""});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();		
		}
		// This runs after the finally block, so the item leaves the list whatever the database
		// step did.
		msgList.remove(position);
		adapter.notifyDataSetChanged();		
	}
}
