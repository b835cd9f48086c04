// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的ImageView，作为点击反馈
 */
public class ImageViewTouch extends ImageView {

	/** 按下时叠加的半透明黑色 */
	private static final int PRESSED_COLOR = 0x55000000;

	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
