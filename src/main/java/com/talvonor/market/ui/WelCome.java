/*
 * Marks the first start as done and writes that out as soon as the screen is created, so the mark
 * is kept even if the user leaves without tapping. The button opens Main and finishes this screen,
 * so back does not return to it.
 */
package com.talvonor.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvonor.market.R;
import com.talvonor.market.store.UserProfile;

/**
 * First-run screen: the first start is over once it shows, and its button goes on to the home
 * screen.
 */
public class WelCome extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		UserProfile.init(this);
		UserProfile.setFirstInstall();
		UserProfile.flush();
		findViewById(R.id.welcome_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
