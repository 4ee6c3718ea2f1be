/*
 * Reads three strings from the starting intent's extras and shows them: "title" in the action bar,
 * "msg_title" and "context" in the two text views. The up arrow finishes the screen.
 */
package com.talvonor.market.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talvonor.market.R;

/**
 * Shows a text message that Message opens: the screen title, the message title and its text.
 */
public class MessageDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// There is no null check, so the starting intent must carry extras. A missing key only
		// gives null text, but missing extras make onCreate fail.
		Bundle bundle = getIntent().getExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(bundle.getString("title"));
		actionBar.setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.msg_detail_title)).setText(bundle.getString("msg_title"));
		((TextView) findViewById(R.id.msg_detail_content)).setText(bundle.getString("context"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
