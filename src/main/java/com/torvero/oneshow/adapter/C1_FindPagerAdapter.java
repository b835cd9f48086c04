package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.comment.C1_FindView0;

/**
 * 发现页分页：用户、地点、品牌、话题，每页一个 C1_FindView0。
 * 页面只创建一次且不从 ViewPager 中移除，所以 pager.getChildAt(position) 就是第 position 页。
 */
public class C1_FindPagerAdapter extends PagerAdapter {
	private static final int[] TYPES = { C1_FindView0.TYPE_USER, C1_FindView0.TYPE_PLACE,
			C1_FindView0.TYPE_BRAND, C1_FindView0.TYPE_TALK };
	private static final String[] TITLES = { "用户", "地点", "品牌", "话题" };

	private Activity context;
	private View[] views = new View[TYPES.length];

	public C1_FindPagerAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		if (view == null) {
			view = new C1_FindView0(context, TYPES[position]);
			views[position] = view;
		}
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 保留页面，不移除
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
