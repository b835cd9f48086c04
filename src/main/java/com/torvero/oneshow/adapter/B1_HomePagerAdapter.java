package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.R;

/**
 * 首页分页：附近（B1_HomeView0）、商家秀（B1_HomeView3）。
 * 关注、收藏在 B1_HomeView0 / B1_HomeView3 的菜单里以单独页面打开（V2_FollowFeedActivity、V2_CollectionActivity）。
 * 页面只创建一次且不从 ViewPager 中移除，所以 pager.getChildAt(position) 就是第 position 页。
 */
public class B1_HomePagerAdapter extends PagerAdapter {
	private static final int[] LAYOUTS = { R.layout.b1_home_view_0, R.layout.b1_home_view_3 };
	private static final String[] TITLES = { "附近", "商家秀" };

	private Activity context;
	private View[] views = new View[LAYOUTS.length];

	public B1_HomePagerAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return LAYOUTS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		if (view == null) {
			view = context.getLayoutInflater().inflate(LAYOUTS[position], container, false);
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
