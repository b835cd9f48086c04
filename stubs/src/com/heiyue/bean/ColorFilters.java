// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.bean;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture filters offered on the filter screen, built from colour matrices. The first entry
 * is the original picture (no filter).
 */
public class ColorFilters {

	public static List<ColorFilterEntry> getColorFilters() {
		List<ColorFilterEntry> list = new ArrayList<ColorFilterEntry>();
		list.add(new ColorFilterEntry("原图", null));

		ColorMatrix gray = new ColorMatrix();
		gray.setSaturation(0);
		list.add(new ColorFilterEntry("黑白", new ColorMatrixColorFilter(gray)));

		list.add(new ColorFilterEntry("怀旧", new ColorMatrixColorFilter(new float[] {
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0 })));

		ColorMatrix vivid = new ColorMatrix();
		vivid.setSaturation(1.6f);
		list.add(new ColorFilterEntry("鲜艳", new ColorMatrixColorFilter(vivid)));

		list.add(new ColorFilterEntry("暖色", new ColorMatrixColorFilter(new float[] {
				1.1f, 0, 0, 0, 15,
				0, 1.0f, 0, 0, 5,
				0, 0, 0.85f, 0, -10,
				0, 0, 0, 1, 0 })));

		list.add(new ColorFilterEntry("冷色", new ColorMatrixColorFilter(new float[] {
				0.9f, 0, 0, 0, -10,
				0, 1.0f, 0, 0, 0,
				0, 0, 1.15f, 0, 20,
				0, 0, 0, 1, 0 })));

		list.add(new ColorFilterEntry("明亮", new ColorMatrixColorFilter(new float[] {
				1.2f, 0, 0, 0, 20,
				0, 1.2f, 0, 0, 20,
				0, 0, 1.2f, 0, 20,
				0, 0, 0, 1, 0 })));

		list.add(new ColorFilterEntry("底片", new ColorMatrixColorFilter(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0 })));
		return list;
	}
}
