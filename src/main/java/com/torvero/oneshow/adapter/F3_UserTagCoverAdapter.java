/*
 * Binds tag cover cells. Each cell shows a cover image, the tag name and, when the tag holds more
 * than one feed, a count badge. An optional fixed size from setImgSize is applied to the cover
 * when a holder binds its views. Tapping the cover opens the tag info screen with the tag name,
 * the type and the touid set through setTouId.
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
import com.torvero.oneshow.bean.UserTagCover;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.ui.B6_TagInfoAcitivity;

public class F3_UserTagCoverAdapter extends BaseSimpleAdapter<UserTagCover>{

	private int imgWidth;
	private int imgHeight;
	private String touid;

	public F3_UserTagCoverAdapter(Context context) {
		super(context);	}

	public void setImgSize(int imgW,int imgH){
		imgWidth = imgW; 
		imgHeight = imgH; 
	}


	public void setTouId(String touid) {
		this.touid = touid;
	}

	@Override
	protected BaseHolder<UserTagCover> getHolder() {
		return new BaseHolder<UserTagCover>() {
			
			TextView tvTagName;

			ImageView ivCover;
			TextView tvFeedPhotoCount;
			@Override
			public void bindViews(View parentView) {
				ivCover = (ImageView)parentView.findViewById(R.id.ivFeedCover);
				tvTagName = (TextView)parentView.findViewById(R.id.tvTagName);
				// The size is forced only when both values are positive, otherwise the layout's
				// own size stays. It is read here, so calling setImgSize later does not resize
				// views already bound.
				if(imgWidth>0&&imgHeight>0){
					ivCover.getLayoutParams().width = imgWidth;
					ivCover.getLayoutParams().height = imgHeight;
				}
				tvFeedPhotoCount = (TextView)parentView.findViewById(R.id.tvFeedPhotoCount);
			}

			@Override
			public void bindData(final UserTagCover item, int position) {
				
				if(item.attach!=null){
					ImageLoader.getInstance().displayImage(item.attach.attach_middle, ivCover, CacheManager.getDefaultDisplay());
				}else{
					// With no attachment, any pending load into this view is cancelled and the old
					// picture is cleared, so an earlier download cannot land on this tag's cell.
					ImageLoader.getInstance().cancelDisplayTask(ivCover);
					ivCover.setImageDrawable(null);
				}
				// A numfeed of 0 or 1 hides the badge. For example, numfeed 3 shows "3".
				if(item.numfeed>1){
					tvFeedPhotoCount.setVisibility(View.VISIBLE);
					tvFeedPhotoCount.setText(item.numfeed+"");
				}else{
					tvFeedPhotoCount.setVisibility(View.GONE);
				}
				ivCover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,B6_TagInfoAcitivity.class);
						intent.putExtra("tag_name", item.lname);
						intent.putExtra("tag_type", item.type);
						// Holds null if setTouId was never called.
						intent.putExtra("tou_id", touid);
						context.startActivity(intent);
					}
				});
				tvTagName.setText(item.lname);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_tag_img;
	}

}
