// Stand-in for the ArcMenu library's ArcLayout (com.capricorn.ArcLayout): no registry serves it.
// Lays its children out on an arc above its centre when expanded, and hides them when collapsed.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

	/** Smallest distance in px from the centre to the items (the app sets it from a dimen). */
	public static int MIN_RADIUS = 200;

	/** The arc runs over the upper half, from left to right (screen angles, y pointing down). */
	private static final float FROM_DEGREES = 200f;
	private static final float TO_DEGREES = 340f;

	private int childSize;
	private int radius;
	private boolean expanded;

	public ArcLayout(Context context) {
		super(context);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows the items if they are hidden, hides them if they are shown. */
	public void switchState() {
		expanded = !expanded;
		int visibility = expanded ? View.VISIBLE : View.GONE;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
		requestLayout();
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		child.setVisibility(expanded ? View.VISIBLE : View.GONE);
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		childSize = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(unspecified, unspecified);
			childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		radius = MIN_RADIUS;
		if (count > 1) {
			// Neighbouring items must not overlap: their distance on the arc is at least childSize.
			double step = Math.toRadians((TO_DEGREES - FROM_DEGREES) / (count - 1));
			radius = Math.max(radius, (int) Math.ceil(childSize / (2 * Math.sin(step / 2))));
		}
		int size = 2 * (radius + childSize) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			float degrees = count == 1 ? (FROM_DEGREES + TO_DEGREES) / 2
					: FROM_DEGREES + i * (TO_DEGREES - FROM_DEGREES) / (count - 1);
			double rad = Math.toRadians(degrees);
			int x = cx + (int) Math.round(radius * Math.cos(rad));
			int y = cy + (int) Math.round(radius * Math.sin(rad));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}
}
