/*
 * Fills grid cells with the small versions of ImageInfo pictures. It can force each cell's image
 * to the width and height given to setImgSize. F3_UserAtAdapter uses it for its nested image grid
 * and sets a square size before the data.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.ImageInfo;
import com.torvero.oneshow.config.CacheManager;

public class ImageAdapter extends BaseSimpleAdapter<ImageInfo>{

	private int imgWidth;
	private int imgHeight;

	public ImageAdapter(Context context) {
		super(context);	}

	public void setImgSize(int imgW,int imgH){
		imgHeight = imgH; 
		imgWidth = imgW; 
	}

	@Override
	protected BaseHolder<ImageInfo> getHolder() {
		return new BaseHolder<ImageInfo>() {

			ImageView imageView;

			@Override
			public void bindViews(View parentView) {
				imageView = (ImageView)parentView.findViewById(R.id.imageView);
				// A zero in either size, the default, keeps the layout's own dimensions. The size
				// is read when a holder binds its views.
				if (imgWidth > 0 && imgHeight > 0) {
					imageView.getLayoutParams().width = imgWidth;
					imageView.getLayoutParams().height = imgHeight;
				}
			}

			@Override
			public void bindData(ImageInfo item, int position) {
				// attach_small is the smaller image variant, which fits the small grid cells.
				ImageLoader.getInstance().displayImage(item.attach_small, imageView, CacheManager.getDefaultDisplay());		
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_img;
	}

	@Override
	protected View getCustomerView() {
		return null;
	}

}
