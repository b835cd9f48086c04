/*
 * Shows CityBean items as centered, padded cells of gray text on a white rounded background, each
 * cell holding the city's cname.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.CityBean;

public class B3_CityHotAdapter extends BaseSimpleAdapter<CityBean> {

	public B3_CityHotAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<CityBean> getHolder() {
		return new BaseHolder<CityBean>() {

			TextView tv;

			@Override
			public void bindViews(View parentView) {
				// The root view of item_text is used as the label itself, so it must be a TextView
				// or this cast throws ClassCastException.
				tv = (TextView) parentView;
				// Padding, gravity, color and background are set once per created holder in
				// bindViews, not on every bind, since none depends on the item.
				tv.setPadding(0, 20, 0, 20);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				tv.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.bg_white_round));
			}

			@Override
			public void bindData(CityBean item, int position) {
				tv.setText(item.cname);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_text;
	}

}
