// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.heiyue.bean.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片轮播：ViewPager显示每张Banner的图片，底部圆点指示当前页，点击图片回调OnBannerItemClick
 */
public class BannerView extends FrameLayout {

	/**
	 * 点击某张图片
	 */
	public interface OnBannerItemClick {
		void onItemClick(Banner item, int position);
	}

	private final ViewPager viewPager;
	private final LinearLayout layoutDots;
	private final List<Banner> list = new ArrayList<Banner>();
	private final BannerAdapter adapter = new BannerAdapter();
	private OnBannerItemClick onItemClickListener;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutDots = new LinearLayout(context);
		layoutDots.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		layoutDots.setPadding(pad, pad, pad, pad);
		addView(layoutDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public void setOnItemClickListener(OnBannerItemClick listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * 设置图片数据；null清空
	 */
	public void setData(List<? extends Banner> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		adapter.notifyDataSetChanged();
		layoutDots.removeAllViews();
		// 只有一张时不显示圆点
		if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
				lp.leftMargin = dp(3);
				lp.rightMargin = dp(3);
				layoutDots.addView(dot, lp);
			}
		}
		viewPager.setCurrentItem(0, false);
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < layoutDots.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == position ? Color.WHITE : 0x80ffffff);
			layoutDots.getChildAt(i).setBackgroundDrawable(circle);
		}
	}

	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final Banner item = list.get(position);
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (item.getResource() != 0) {
				imageView.setImageResource(item.getResource());
			} else if (item.getUrl() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(item.getUrl(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(item, position);
					}
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据变化后重建所有页面
			return POSITION_NONE;
		}
	}
}
