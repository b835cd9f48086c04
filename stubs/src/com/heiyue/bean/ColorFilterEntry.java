// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.bean;

import android.graphics.ColorMatrixColorFilter;

/**
 * A named colour filter; a null filter shows the picture unchanged.
 */
public class ColorFilterEntry {
	public String name;
	public ColorMatrixColorFilter colorFilter;

	public ColorFilterEntry(String name, ColorMatrixColorFilter colorFilter) {
		this.name = name;
		this.colorFilter = colorFilter;
	}
}
