/*
 * Four edge offsets given against a 370-unit reference width, rescaled to a real parent width.
 */
package com.torvero.oneshow.bean;

public class ImageLayout {
	public float left, right, top, bottom;
	public static final float SIZE_SIPLE = 370f;

	public ImageLayout(float left, float right, float top, float bottom) {
		super();
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Multiplies every edge by parentWith / 370. For example, width 740 turns left 10 into 20.
	 * Each call scales again, so calling it twice compounds.
	 */
	public void setParentViewWidth(int parentWith) {
		float s = (parentWith / SIZE_SIPLE);
		left = left * s;
		right = right * s;
		top = top * s;
		bottom = bottom * s;
	}
}
