// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可拖动子视图的FrameLayout：按下某个子视图开始拖动，它的图像跟随手指，移动和抬起时回调手指下方的子视图
 * （不在任何子视图上时为null）。拖动由自身的OnTouchListener处理，setOnTouchListener(null)即可关闭拖动。
 */
public class TouchDragFrameLayout extends FrameLayout implements View.OnTouchListener {

	/**
	 * 拖动回调
	 */
	public interface OnDragListener {
		void onDragStart(View dragStartView);

		void onDragMove(View positionView);

		void onDragFinish(View positionView);
	}

	private OnDragListener onDragListener;
	private boolean dragging;
	/** 拖动中的子视图图像 */
	private Bitmap dragImage;
	private float dragX, dragY;
	private float offsetX, offsetY;
	private final Paint paint = new Paint();

	public TouchDragFrameLayout(Context context) {
		this(context, null);
	}

	public TouchDragFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAlpha(180);
		setOnTouchListener(this);
	}

	public void setOnDraListener(OnDragListener listener) {
		this.onDragListener = listener;
	}

	/**
	 * 找到点(x, y)所在的最上层可见子视图
	 */
	private View findChildAt(float x, float y) {
		Rect rect = new Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(rect);
				if (rect.contains((int) x, (int) y)) {
					return child;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View start = findChildAt(x, y);
			if (start == null) {
				return false;
			}
			dragging = true;
			dragImage = snapshot(start);
			offsetX = x - start.getLeft();
			offsetY = y - start.getTop();
			dragX = x;
			dragY = y;
			if (onDragListener != null) {
				onDragListener.onDragStart(start);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				dragX = x;
				dragY = y;
				if (onDragListener != null) {
					onDragListener.onDragMove(findChildAt(x, y));
				}
				invalidate();
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (dragImage != null) {
					dragImage.recycle();
					dragImage = null;
				}
				if (onDragListener != null) {
					onDragListener.onDragFinish(event.getAction() == MotionEvent.ACTION_UP ? findChildAt(x, y) : null);
				}
				invalidate();
				return true;
			}
			return false;
		}
		return false;
	}

	private Bitmap snapshot(View child) {
		if (child.getWidth() <= 0 || child.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragImage != null) {
			canvas.drawBitmap(dragImage, dragX - offsetX, dragY - offsetY, paint);
		}
	}
}
