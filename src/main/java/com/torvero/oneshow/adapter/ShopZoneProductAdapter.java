/*
 * Binds Product items to rows that show a type badge, a picture, a name, a selling price and a
 * struck-through market price. The strike-through flag is set once per holder in bindViews.
 * Recycled rows therefore keep it without bindData having to set it again.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Product;
import com.torvero.oneshow.config.CacheManager;

public class ShopZoneProductAdapter extends BaseSimpleAdapter<Product> {

	public ShopZoneProductAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<Product> getHolder() {
		return new BaseHolder<Product>() {

			private TextView ivProductType;
			private ImageView ivProductPic;
			private TextView tvProductName, tvPrice, tvPriceMarket;
			private View parentView;

			@Override
			public void bindViews(View parentView) {
				this.parentView = parentView;
				ivProductType = (TextView) parentView.findViewById(R.id.ivProductType);
				ivProductPic = (ImageView) parentView.findViewById(R.id.ivProductPic);
				tvProductName = (TextView) parentView.findViewById(R.id.tvProductName);
				tvPrice = (TextView) parentView.findViewById(R.id.tvPrice);
				tvPriceMarket = (TextView) parentView.findViewById(R.id.tvPriceMarket);
				tvPriceMarket.getPaint().setAntiAlias(true);// 抗锯齿
				// ORs STRIKE_THRU_TEXT_FLAG into the current flags, so the anti-alias flag set on
				// the line above is kept.
				tvPriceMarket.getPaint().setFlags(tvPriceMarket.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			@Override
			public void bindData(Product item, int position) {
				// Only dsleix 1 gets the first badge; every other value, including 0, falls
				// through to the second badge.
				if (item.dsleix == 1)
					ivProductType.setText("折");
				else
					ivProductType.setText("团");

				ImageLoader.getInstance().displayImage(item.shoppic, ivProductPic, CacheManager.getDefaultDisplay());
				tvProductName.setText(item.dsname);
				// The currency sign is joined to the raw field value, so the price shows whatever
				// text that field's type produces.
				tvPrice.setText("￥" + item.dsmos);
				tvPriceMarket.setText("￥" + item.dsyuan);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.f4_shop_zone_product_item;
	}

}
