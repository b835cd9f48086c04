/*
 * Lists CityBean items, each row holding a city name and an index-letter header. The header shows
 * only on the first row of each letter group. The caller passes a map from each letter to its
 * group's first position through setLetterPos, which also refreshes the list.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.CityBean;

import java.util.Map;

public class B3_CitySelectAdapter extends BaseSimpleAdapter<CityBean> {
	/**
	 * Keys are cdx turned into a string; values are adapter positions. The map stays null until
	 * setLetterPos is called.
	 */
	private Map<String, Integer> letterPos;

	public B3_CitySelectAdapter(Context context) {
		super(context);
	}

	public void setLetterPos(Map<String, Integer> letterPos) {
		this.letterPos = letterPos;
		notifyDataSetChanged();
	}

	@Override
	protected BaseHolder<CityBean> getHolder() {
		return new BaseHolder<CityBean>() {

			TextView tvName;
			TextView tvLetter;

			@Override
			public void bindViews(View parentView) {
				tvName = (TextView) parentView.findViewById(R.id.tvName);
				tvLetter = (TextView) parentView.findViewById(R.id.tvLetter);
			}

			@Override
			public void bindData(CityBean item, int position) {
				// With no map set, the header keeps whatever visibility the recycled row last had.
				// If letterPos maps "B" to 4, a B city at position 4 shows its header and one at
				// position 5 hides it.
				if (letterPos != null) {
					Integer pos = letterPos.get(item.cdx + "");
					if (pos != null && pos.intValue() == position) {
						tvLetter.setVisibility(View.VISIBLE);
					} else {
						tvLetter.setVisibility(View.GONE);
					}
				}

				tvName.setText(item.cname);
				tvLetter.setText(item.cdx + "");
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.b3_city_select_item;
	}

}
