/*
 * Lists shops by name and highlights at most one row, chosen through setSelectPos. The selection
 * is held as a list position that every bind compares against. Changing it calls
 * notifyDataSetChanged so all visible rows are restyled.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Shop;

public class SimpleShopAdapter extends BaseSimpleAdapter<Shop> {

	/**
	 * -1 matches no position, so no row is highlighted until setSelectPos is called.
	 */
	private int selectPos = -1;

	public SimpleShopAdapter(Context context) {
		super(context);
	}

	public void setSelectPos(int p) {
		selectPos = p;
		notifyDataSetChanged();
	}

	@Override
	protected BaseHolder<Shop> getHolder() {
		return new BaseHolder<Shop>() {

			TextView tvName;

			@Override
			public void bindViews(View parentView) {
				tvName = (TextView) parentView.findViewById(R.id.tvName);
			}

			@Override
			public void bindData(Shop item, int position) {
				tvName.setText(item.shopname);
				// Falls back to stname only when shopname is null; an empty shopname is still
				// shown as empty text.
				if (item.shopname == null)
					tvName.setText(item.stname);
				if (selectPos == position) {
					tvName.setTextColor(context.getResources().getColor(R.color.main_blue));
					tvName.setBackgroundColor(context.getResources().getColor(R.color.GrayLight));
				} else {
					// Unselected rows are reset explicitly because a recycled view may still carry
					// the highlight colours.
					tvName.setTextColor(context.getResources().getColor(R.color.Black));
					tvName.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}

			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_simple_text;
	}

}
