/*
 * Lists points of interest from the AMap services SDK. Each row shows a PoiItem's title as its
 * name and its snippet as a description line.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;

public class PoiItemAdapter extends BaseSimpleAdapter<PoiItem>{

	public PoiItemAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<PoiItem> getHolder() {
		return new BaseHolder<PoiItem>() {
			
			private TextView tvPoiName;
			private TextView tvPoiDesc;

			@Override
			public void bindViews(View parentView) {
				tvPoiName = (TextView)parentView.findViewById(R.id.tvPoiName);
				tvPoiDesc = (TextView)parentView.findViewById(R.id.tvPoiDesc);
			}

			@Override
			public void bindData(PoiItem item, int position) {
				// Both texts come straight from the PoiItem, and no click listener is set on the
				// row here.
				tvPoiName.setText(item.getTitle());
				tvPoiDesc.setText(item.getSnippet());
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_poi;
	}

}
