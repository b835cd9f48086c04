/*
 * Shows E4Item entries as rows of an icon taken from a resource id, a plain top label and a bottom
 * label parsed as HTML. Items can be passed to the constructor or set later through the base
 * class.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.E4Item;

import java.util.List;

public class E4_AddFriendsItemAdapter extends BaseSimpleAdapter<E4Item> {

	public E4_AddFriendsItemAdapter(Context context) {
		super(context);
	}

	public E4_AddFriendsItemAdapter(Context context, List<E4Item> list) {
		super(context, list);
	}

	@Override
	protected BaseHolder<E4Item> getHolder() {
		return new BaseHolder<E4Item>() {

			ImageView imageView;
			TextView tvTop;
			TextView tvBottom;

			@Override
			public void bindViews(View parentView) {
				imageView = (ImageView) parentView
						.findViewById(R.id.imageView);
				tvTop = (TextView) parentView.findViewById(R.id.tvTop);
				tvBottom = (TextView) parentView.findViewById(R.id.tvBottom);

			}

			@Override
			public void bindData(E4Item item, int position) {
				imageView.setImageResource(item.srcRes);
				tvTop.setText(item.textTop);
				// textBottom goes through Html.fromHtml, so tags in it render as styled text
				// rather than as literal markup.
				tvBottom.setText(Html.fromHtml(item.textBottom));
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_e4_add_friends;
	}

}
