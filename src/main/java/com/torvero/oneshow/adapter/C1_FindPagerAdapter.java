package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.comment.C1_FindView0;

/**
 * 发现页分页：用户、地点、品牌、话题，每页一个 C1_FindView0。
 */
public class C1_FindPagerAdapter extends KeptPagesAdapter {
	private static final int[] TYPES = { C1_FindView0.TYPE_USER, C1_FindView0.TYPE_PLACE,
			C1_FindView0.TYPE_BRAND, C1_FindView0.TYPE_TALK };

	public C1_FindPagerAdapter(Activity context) {
		super(context, new String[] { "用户", "地点", "品牌", "话题" });
	}

	@Override
	protected View createPage(ViewGroup container, int position) {
		return new C1_FindView0(context, TYPES[position]);
	}
}
