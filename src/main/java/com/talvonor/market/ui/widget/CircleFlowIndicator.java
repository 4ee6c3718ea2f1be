/*
 * Draws count dots in one row and fills the dot at index current. ViewFlow sets both values
 * through onSwitched, which also triggers a redraw.
 */
package com.talvonor.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the banner, the current one filled.
 */
public class CircleFlowIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Package-private, so only classes of this package, such as ViewFlow, can move the indicator.
	 */
	void onSwitched(int current, int count) {
		this.current = current;
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each dot's radius is a quarter of the height, and each dot takes a slot three radii
		// wide, with the row centred. For example, height 40 and width 300 with 5 dots give radius
		// 10, a row 150 wide, left 75 and a first centre at 90.
		float radius = getHeight() / 4f;
		float left = (getWidth() - count * radius * 3) / 2;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == current ? Color.WHITE : Color.LTGRAY);
			canvas.drawCircle(left + radius * (3 * i + 1.5f), getHeight() / 2f, radius, paint);
		}
	}
}
