// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可显示选中边框的ImageView
 */
public class FrameImageView extends ImageView {

	/** 边框颜色 */
	private static final int FRAME_COLOR = 0xff2fa6e8;

	/** 当前是否显示边框 */
	public boolean showFrame;
	private final Paint paint = new Paint();

	public FrameImageView(Context context) {
		this(context, null);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(FRAME_COLOR);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 显示或隐藏边框
	 */
	public void setFrame(boolean showFrame) {
		this.showFrame = showFrame;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showFrame) {
			float half = paint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
		}
	}
}
