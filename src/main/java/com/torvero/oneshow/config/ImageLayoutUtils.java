package com.torvero.oneshow.config;

import com.torvero.oneshow.bean.ImageLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片墙排版：按图片张数给出每张图片的位置，坐标以 370 宽为基准
 * （ImageLayout.SIZE_SIPLE），使用前由 setParentViewWidth 缩放到实际宽度。
 */
public class ImageLayoutUtils {

	private static final float W = ImageLayout.SIZE_SIPLE;

	/**
	 * @param count 图片张数，超过 10 张按 10 张排
	 * @return 键从 1 开始的位置表；count 小于 1 时返回 null。每次返回新的对象，可直接缩放
	 */
	public static Map<Integer, ImageLayout> getImageLayoutSizes(int count) {
		if (count < 1) {
			return null;
		}
		if (count > 10) {
			count = 10;
		}
		Map<Integer, ImageLayout> map = new HashMap<Integer, ImageLayout>();
		switch (count) {
		case 3:
			// 左边一张大图，右边上下两张小图
			bigLeft(map, 0);
			break;
		case 6:
			// 左上大图、右侧两张，下面一行三张
			float top = bigLeft(map, 0);
			addRow(map, 4, 3, top);
			break;
		default:
			float y = 0;
			int key = 1;
			for (int n : ROWS[count]) {
				y = addRow(map, key, n, y);
				key += n;
			}
			break;
		}
		return map;
	}

	/** 每种张数对应的每行张数（3 和 6 单独排） */
	private static final int[][] ROWS = {
			{}, { 1 }, { 2 }, {}, { 2, 2 }, { 2, 3 }, {}, { 2, 2, 3 }, { 2, 3, 3 }, { 3, 3, 3 }, { 2, 2, 3, 3 } };

	/**
	 * 一行排 n 张正方形图片，键从 firstKey 开始
	 * 
	 * @return 该行的下边
	 */
	private static float addRow(Map<Integer, ImageLayout> map, int firstKey, int n, float top) {
		float size = W / n;
		for (int i = 0; i < n; i++) {
			float left = size * i;
			float right = (i == n - 1) ? W : size * (i + 1);
			map.put(firstKey + i, new ImageLayout(left, right, top, top + size));
		}
		return top + size;
	}

	/**
	 * 左边 2/3 宽的大图（键1），右边上下两张小图（键2、3）
	 * 
	 * @return 这组图片的下边
	 */
	private static float bigLeft(Map<Integer, ImageLayout> map, float top) {
		float big = W * 2 / 3;
		float small = W - big;
		map.put(1, new ImageLayout(0, big, top, top + big));
		map.put(2, new ImageLayout(big, W, top, top + small));
		map.put(3, new ImageLayout(big, W, top + small, top + big));
		return top + big;
	}
}
