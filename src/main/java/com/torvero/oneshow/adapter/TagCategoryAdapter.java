/*
 * Lists tag categories as text rows, with the selected one drawn in main blue and the rest in
 * white. setSelectPos stores one position and triggers a full rebind, so every visible row
 * recomputes its colour.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.TagCategory;

public class TagCategoryAdapter extends BaseSimpleAdapter<TagCategory> {

	/**
	 * -1 means no category is selected until setSelectPos is called.
	 */
	private int selectPos = -1;

	public TagCategoryAdapter(Context context) {
		super(context);
	}

	public void setSelectPos(int p) {
		selectPos = p;
		notifyDataSetChanged();
	}

	@Override
	protected BaseHolder<TagCategory> getHolder() {
		return new BaseHolder<TagCategory>() {

			TextView tvName;

			@Override
			public void bindViews(View parentView) {
				tvName = (TextView) parentView.findViewById(R.id.tvName);
			}

			@Override
			public void bindData(TagCategory item, int position) {
				tvName.setText(item.name);
				// The same background is set on every bind, so the text colour is the only thing
				// that marks the selected row.
				tvName.setBackgroundResource(R.drawable.bg_transparent_gray_dark_bottom_bord);
				if (selectPos == position) {
					tvName.setTextColor(context.getResources().getColor(R.color.main_blue));
				} else {
					tvName.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_tag_category;
	}

}
