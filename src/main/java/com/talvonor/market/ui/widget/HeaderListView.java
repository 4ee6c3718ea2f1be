/*
 * A ListView that adds nothing, only the two-argument constructor that layout inflation calls.
 */
package com.talvonor.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The home screen's list, which carries the banner as its header.
 */
public class HeaderListView extends ListView {

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
