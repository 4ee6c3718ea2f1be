/*
 * Common base of these screens, adding nothing to SherlockActivity.
 */
package com.talvonor.market.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity {
	
}
