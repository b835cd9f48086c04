/*
 * Fills list rows for UserAt items. Each row shows the sender's avatar and name, an optional "@"
 * mention of a name set from outside, and a grid of the item's attached images sized from the
 * screen width. Tapping the avatar or the sender name opens a user center by uid, and tapping the
 * mention opens it by name. Tapping any grid cell opens the item's feed by feed_id. The grid cell
 * width is computed once in the constructor and copied into each holder, and bindData reads
 * currentUserName at bind time.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.UserAt;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.config.Constants;
import com.torvero.oneshow.dao.IntentDao;

public class F3_UserAtAdapter extends BaseSimpleAdapter<UserAt>{
	
	/**
	 * Side length in pixels of one square image cell in the nested grid, fixed at construction.
	 */
	int widthGridItem;
	float dp_5;
	/**
	 * Name shown after "@". When it is null, bindData does not touch tvToUserName at all.
	 */
	private String currentUserName;

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public F3_UserAtAdapter(Context context) {
		super(context);
		dp_5 = context.getResources().getDimension(R.dimen.dp_5);
		float headWidth = context.getResources().getDimension(R.dimen.layout_picture_wallow_user_header_small_height);
		// Five cells share the screen width left after eight 5dp gaps and one avatar width. For
		// example, with a 1080px screen, dp_5 of 15px and a 150px avatar: (1080 - 120 - 150) / 5 =
		// 162px, truncated to int.
		widthGridItem = (int)((Constants.SCREEN_WIDTH - 8*dp_5 - headWidth)/5);
	}

	@Override
	protected BaseHolder<UserAt> getHolder() {
		return new BaseHolder<UserAt>() {
			
			// Copied from the adapter field when the holder is created, so every cell grid bound
			// by this holder uses that width.
			private int imgWidth = widthGridItem;
			ImageView ivHead;
			TextView tvMsg;
			private TextView tvToUserName;
			private TextView tvFromUserName;
			private TextView tvMsgEnd;
			GridView gridView;

			@Override
			public void bindViews(View parentView) {
				tvFromUserName = (TextView)parentView.findViewById(R.id.tvFromUserName);
				tvToUserName = (TextView)parentView.findViewById(R.id.tvToUserName);
				ivHead = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				tvMsg = (TextView) parentView.findViewById(R.id.tvMsg);
				tvMsgEnd = (TextView) parentView.findViewById(R.id.tvMsgEnd);
				tvMsgEnd.setVisibility(View.INVISIBLE);
				gridView = (GridView)parentView.findViewById(R.id.gridView);
			}

			@Override
			public void bindData(final UserAt item, int position) {
				
				ImageLoader.getInstance().displayImage(item.avatar_small, ivHead,CacheManager.getUserHeaderDisplay());
				ivHead.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context,item.uid,null);
					}
				});
				tvFromUserName.setText(item.uname);
				tvFromUserName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context,item.uid,null);
					}
				});
				if(currentUserName!=null){
					tvToUserName.setText("  @"+currentUserName);
					tvToUserName.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							IntentDao.openUserCenter(context,null,currentUserName);
						}
					});
				}
				// Every cell in the grid leads to the same feed, and the clicked position is
				// ignored.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						IntentDao.openFeedInfo(context,item.feed_id,null);
					}
				});
				// A new ImageAdapter is built on each bind, so the grid shows only this item's
				// attach list. setImgSize is called before setData, so the square size is already
				// set when cells are bound.
				ImageAdapter imageAdapter = new ImageAdapter(context);
				gridView.setAdapter(imageAdapter);
				imageAdapter.setImgSize(imgWidth,imgWidth);
				imageAdapter.setData(item.attach);

			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_view_1;
	}

}
