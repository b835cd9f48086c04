// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条：手指按到或滑过某个字母时回调touchLetter，抬起时回调touchOver
 */
public class QuickAlphabeticBar extends View {

	/**
	 * 字母触摸回调
	 */
	public interface OnLetterTouchListener {
		void touchLetter(String letter);

		void touchOver();
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnLetterTouchListener onLetterTouchListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前按住的字母下标，-1为没有 */
	private int choose = -1;

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnLetterTouchListener(OnLetterTouchListener listener) {
		this.onLetterTouchListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index >= 0 && index != choose) {
				choose = index;
				if (onLetterTouchListener != null) {
					onLetterTouchListener.touchLetter(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (onLetterTouchListener != null) {
				onLetterTouchListener.touchOver();
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
