package com.torvero.oneshow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.oneshow.R;

/**
 * 首页分页：附近（B1_HomeView0）、商家秀（B1_HomeView3）。
 * 关注、收藏在 B1_HomeView0 / B1_HomeView3 的菜单里以单独页面打开（V2_FollowFeedActivity、V2_CollectionActivity）。
 */
public class B1_HomePagerAdapter extends KeptPagesAdapter {
	private static final int[] LAYOUTS = { R.layout.b1_home_view_0, R.layout.b1_home_view_3 };

	public B1_HomePagerAdapter(Activity context) {
		super(context, new String[] { "附近", "商家秀" });
	}

	@Override
	protected View createPage(ViewGroup container, int position) {
		return context.getLayoutInflater().inflate(LAYOUTS[position], container, false);
	}
}
