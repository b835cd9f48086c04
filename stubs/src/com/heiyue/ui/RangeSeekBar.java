// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 有两个滑块的范围选择条，拖动后回调当前的最小值和最大值
 *
 * @param <T> 数值类型（Integer、Long、Float、Double、Short、Byte）
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * 范围变化回调
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int NONE = 0, MIN = 1, MAX = 2;

	private final T absoluteMin, absoluteMax;
	private final double absMin, absMax;
	/** 两个滑块的位置，0到1 */
	private double normMin = 0d, normMax = 1d;
	private final int lineColor, rangeColor, thumbColor;
	private final Bitmap thumbImage, thumbPressedImage;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pressedThumb = NONE;
	private OnRangeSeekBarChangeListener<T> listener;

	/**
	 * @param absoluteMin 最小值
	 * @param absoluteMax 最大值
	 * @param lineColor 范围外线条颜色
	 * @param rangeColor 选中范围线条颜色
	 * @param thumbColor 滑块图片取不到时画圆用的颜色
	 * @param thumbRes 滑块图片
	 * @param thumbPressedRes 按下时的滑块图片
	 */
	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, int lineColor, int rangeColor, int thumbColor,
			int thumbRes, int thumbPressedRes) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		this.absMin = absoluteMin.doubleValue();
		this.absMax = absoluteMax.doubleValue();
		this.lineColor = lineColor;
		this.rangeColor = rangeColor;
		this.thumbColor = thumbColor;
		this.thumbImage = decode(thumbRes);
		this.thumbPressedImage = decode(thumbPressedRes);
		float density = context.getResources().getDisplayMetrics().density;
		this.thumbRadius = thumbImage != null ? thumbImage.getWidth() / 2f : 10 * density;
	}

	private Bitmap decode(int res) {
		try {
			return res == 0 ? null : BitmapFactory.decodeResource(getResources(), res);
		} catch (Exception e) {
			return null;
		}
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private T getSelectedMinValue() {
		return toValue(normMin);
	}

	private T getSelectedMaxValue() {
		return toValue(normMax);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double norm) {
		double v = absMin + norm * (absMax - absMin);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMin instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				? MeasureSpec.getSize(widthMeasureSpec) : 200;
		int height = (int) (thumbRadius * 2);
		if (thumbImage != null) {
			height = thumbImage.getHeight();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	private float normToScreen(double norm) {
		return (float) (thumbRadius + norm * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNorm(float x) {
		float usable = getWidth() - 2 * thumbRadius;
		if (usable <= 0) {
			return 0d;
		}
		return Math.min(1d, Math.max(0d, (x - thumbRadius) / usable));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		float lineHalf = thumbRadius / 4;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);
		canvas.drawRect(new RectF(thumbRadius, cy - lineHalf, getWidth() - thumbRadius, cy + lineHalf), paint);
		paint.setColor(rangeColor);
		canvas.drawRect(new RectF(normToScreen(normMin), cy - lineHalf, normToScreen(normMax), cy + lineHalf), paint);
		drawThumb(canvas, normToScreen(normMin), cy, pressedThumb == MIN);
		drawThumb(canvas, normToScreen(normMax), cy, pressedThumb == MAX);
	}

	private void drawThumb(Canvas canvas, float x, float cy, boolean pressed) {
		Bitmap image = pressed && thumbPressedImage != null ? thumbPressedImage : thumbImage;
		if (image != null) {
			canvas.drawBitmap(image, x - image.getWidth() / 2f, cy - image.getHeight() / 2f, paint);
		} else {
			paint.setColor(thumbColor);
			canvas.drawCircle(x, cy, thumbRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 取离按下位置较近的滑块
			float dMin = Math.abs(x - normToScreen(normMin));
			float dMax = Math.abs(x - normToScreen(normMax));
			if (dMin <= thumbRadius * 2 || dMax <= thumbRadius * 2) {
				pressedThumb = dMin < dMax || (dMin == dMax && x < normToScreen(normMin)) ? MIN : MAX;
				getParent().requestDisallowInterceptTouchEvent(true);
				trackTouch(x);
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != NONE) {
				trackTouch(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedThumb != NONE) {
				trackTouch(x);
				pressedThumb = NONE;
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 移动按住的滑块；数值变化时回调
	 */
	private void trackTouch(float x) {
		T oldMin = getSelectedMinValue();
		T oldMax = getSelectedMaxValue();
		double norm = screenToNorm(x);
		if (pressedThumb == MIN) {
			normMin = Math.min(norm, normMax);
		} else if (pressedThumb == MAX) {
			normMax = Math.max(norm, normMin);
		}
		invalidate();
		T newMin = getSelectedMinValue();
		T newMax = getSelectedMaxValue();
		if (listener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
			listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
		}
	}
}
