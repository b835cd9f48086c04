package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分页的公共部分：每页只创建一次且不从 ViewPager 中移除，所以 pager.getChildAt(position) 就是第 position 页。
 */
public abstract class KeptPagesAdapter extends PagerAdapter {
	protected Activity context;
	private final String[] titles;
	private final View[] views;

	public KeptPagesAdapter(Activity context, String[] titles) {
		this.context = context;
		this.titles = titles;
		views = new View[titles.length];
	}

	/** 创建第 position 页 */
	protected abstract View createPage(ViewGroup container, int position);

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		if (view == null) {
			view = createPage(container, position);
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
