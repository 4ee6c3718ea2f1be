/*
 * Keeps a single child, the adapter's view at position, and rebuilds it on every setSelection,
 * whether that comes from setAdapter, the auto timer or a swipe. The position only moves by one
 * each time and is handed to the adapter as it is, so mapping it onto real items is left to the
 * adapter. The indicator is given position % sideBuffer out of sideBuffer dots; for example,
 * position 7 with sideBuffer 3 lights dot 1 of 3.
 */
package com.talvonor.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * The home banner: shows one view of its adapter at a time, moves on by itself every time span
 * while the timer runs, and a swipe moves it one way or the other.
 */
public class ViewFlow extends FrameLayout {

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int position;
	private int sideBuffer = 1;
	private long timeSpan;
	private float downX;

	/**
	 * Advances one step and then reposts itself, so it repeats every timeSpan until
	 * stopAutoFlowTimer removes it.
	 */
	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			setSelection(position + 1);
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(position);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setSelection(int position) {
		this.position = position;
		removeAllViews();
		// With no adapter, or an empty one, the frame stays empty, but the position and the
		// indicator are still updated.
		if (adapter != null && adapter.getCount() > 0) {
			addView(adapter.getView(position, null, this));
		}
		if (indicator != null) {
			indicator.onSwitched(position % sideBuffer, sideBuffer);
		}
	}

	public void startAutoFlowTimer() {
		// Removing first keeps repeated starts from queueing two runnables, which would advance
		// twice per span.
		removeCallbacks(autoFlow);
		postDelayed(autoFlow, timeSpan);
	}

	public void stopAutoFlowTimer() {
		removeCallbacks(autoFlow);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Takes the gesture away from the children only after a move goes past the touch slop, so
		// taps still reach the shown view.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() != downX) {
			// A finger that lifts left of where it went down moves forward and one that lifts to
			// the right moves back. Any non-zero distance counts, because no slop is checked here.
			setSelection(ev.getX() < downX ? position + 1 : position - 1);
		}
		return true;
	}
}
