/*
 * Binds feed cover cells. Each cell shows the feed's middle-size cover image and, for feeds with
 * more than one attachment, the attachment count. Tapping the cover opens the feed detail screen
 * with feed_id. setImgSize supplies an optional fixed cover size that bindViews applies, so it
 * takes effect only for cells whose views are bound afterwards.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.FeedCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.ui.B4_FeedInfoActivity;

public class FeedCoverAdapter extends BaseSimpleAdapter<FeedCover>{

	private int imgWidth;
	private int imgHeight;

	public FeedCoverAdapter(Context context) {
		super(context);
	}

	public void setImgSize(int imgW,int imgH){
		imgWidth = imgW; 
		imgHeight = imgH; 
	}

	@Override
	protected BaseHolder<FeedCover> getHolder() {
		return new BaseHolder<FeedCover>() {
			
			ImageView ivCover;
			TextView tvFeedPhotoCount;
			@Override
			public void bindViews(View parentView) {
				ivCover = (ImageView)parentView.findViewById(R.id.ivFeedCover);
				// Both sizes must be positive. The zero defaults leave the layout's size
				// untouched.
				if(imgWidth>0&&imgHeight>0){
					ivCover.getLayoutParams().width = imgWidth;
					ivCover.getLayoutParams().height = imgHeight;
				}
				tvFeedPhotoCount = (TextView)parentView.findViewById(R.id.tvFeedPhotoCount);
			}

			@Override
			public void bindData(final FeedCover item, int position) {

				if(item.attach!=null){
					ImageLoader.getInstance().displayImage(item.attach.attach_middle, ivCover, CacheManager.getDefaultDisplay());
				}else{
					// Cancelling first stops an earlier load for this view from finishing later
					// and overwriting the cleared image.
					ImageLoader.getInstance().cancelDisplayTask(ivCover);
					ivCover.setImageDrawable(null);
				}
				// An attachmun of 1 or less hides the count. For example, 4 shows "4".
				if(item.attachmun>1){
					tvFeedPhotoCount.setVisibility(View.VISIBLE);
					tvFeedPhotoCount.setText(item.attachmun+"");
				}else{
					tvFeedPhotoCount.setVisibility(View.GONE);
				}
				ivCover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,B4_FeedInfoActivity.class);
						intent.putExtra("feed_id",item.feed_id);
						context.startActivity(intent);
					}
				});

			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_feed_img;
	}

}
