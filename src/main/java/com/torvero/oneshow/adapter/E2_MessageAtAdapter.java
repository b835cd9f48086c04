/*
 * Shows MessageCareBean rows: the sender's avatar and name, a second user name, a title and a grid
 * of attached images. The grid cell width is computed once in the constructor from the screen
 * width and shared by every row. The avatar and sender name open the user center for uid, and the
 * second name opens it for from_uid. Tapping any grid image opens the feed given by feed_id.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.MessageCareBean;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;

public class E2_MessageAtAdapter extends BaseSimpleAdapter<MessageCareBean> {

	float dp_5;
	int widthGridItem;

	public E2_MessageAtAdapter(Context context) {
		super(context);
		dp_5 = context.getResources().getDimension(R.dimen.dp_5);
		float dp_usr = context.getResources().getDimension(
				R.dimen.layout_picture_wallow_user_header_small_height);
		// Fits five cells per row after taking away eight 5dp gaps and the small avatar width. For
		// example, a 1080px screen, dp_5 of 15px and a 150px avatar give (1080 - 120 - 150) / 5 =
		// 162px per cell.
		widthGridItem = (int) ((Constants.SCREEN_WIDTH - dp_5 * 8 - dp_usr) / 5);
	}

	@Override
	protected BaseHolder<MessageCareBean> getHolder() {
		return new BaseHolder<MessageCareBean>() {

			private TextView tvFromUserName;
			TextView tvMsg;
			private TextView tvToUserName;

			ImageView ivHead;
			GridView gridView;
			// Copied from the adapter's widthGridItem when each holder is created; used as both
			// width and height of a grid image.
			private int imgWidth = widthGridItem;

			@Override
			public void bindViews(View parentView) {
				tvFromUserName = (TextView) parentView
						.findViewById(R.id.tvFromUserName);
				tvToUserName = (TextView) parentView
						.findViewById(R.id.tvToUserName);
				ivHead = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				tvMsg = (TextView) parentView.findViewById(R.id.tvMsg);
				gridView = (GridView) parentView.findViewById(R.id.gridView);
			}

			@Override
			public void bindData(final MessageCareBean item, int position) {
				ImageLoader.getInstance().displayImage(item.avatar_small, ivHead, CacheManager.getUserHeaderDisplay());
				ivHead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});

				tvFromUserName.setText(item.uname);
				tvFromUserName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});
				tvToUserName.setText(item.from_uname);
				tvToUserName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.from_uid, null);
					}
				});
				// The clicked grid position is ignored, so every image in a row opens the same
				// feed.
				gridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						IntentDao.openFeedInfo(context, item.feed_id, null);
					}
				});

				tvMsg.setText(item.title);
				// Each bind makes a fresh ImageAdapter, so a recycled row's grid holds only the
				// current item's attachments.
				ImageAdapter imageAdapter = new ImageAdapter(context);
				gridView.setAdapter(imageAdapter);
				imageAdapter.setImgSize(imgWidth, imgWidth);
				imageAdapter.setData(item.attach);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_view_1;
	}

}
