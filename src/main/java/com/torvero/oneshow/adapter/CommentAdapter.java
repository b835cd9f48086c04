/*
 * Renders Comment items as rows with avatar, user name, time and content. The content goes through
 * IntentDao.onContentLinkClick before display. Tapping the avatar opens that user's center.
 * Tapping elsewhere on the row passes the position, item and view to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.OnItemClick;
import com.torvero.oneshow.bean.Comment;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

public class CommentAdapter extends BaseSimpleAdapter<Comment> {

	/**
	 * Optional: row taps do nothing while this is null. Because it is public, it can also be
	 * assigned directly.
	 */
	public OnItemClick onItemClick;

	public CommentAdapter(Context context) {
		super(context);
	}
	 @Override
	public int getCount() {
		 return super.getCount();
	}
	public void setOnItemClickListener(OnItemClick item) {
		this.onItemClick = item;
	}

	@Override
	protected BaseHolder<Comment> getHolder() {
		return new BaseHolder<Comment>() {

			ImageView ivHead;
			TextView tvUserName;
			TextView tvTime;
			TextView tvCommentContent;
			// The row's root view is kept so bindData can attach the row-level click listener to
			// it.
			View parentView;

			@Override
			public void bindViews(View parentView) {
				this.parentView = parentView;
				ivHead = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				tvUserName = (TextView) parentView.findViewById(R.id.tvUserName);
				tvTime = (TextView) parentView.findViewById(R.id.tvTime);
				tvCommentContent = (TextView) parentView.findViewById(R.id.tvCommentContent);
			}

			// Both listeners are created anew on each bind, so a recycled row's clicks report its
			// current item and position, not those of an earlier bind.
			@Override
			public void bindData(final Comment item, final int position) {
				CharSequence content = IntentDao.onContentLinkClick(context,
						item.content, tvCommentContent);
				tvCommentContent.setText(content);

				ImageLoader.getInstance().displayImage(item.avatar_small,
						ivHead, CacheManager.getUserHeaderDisplay());

				tvUserName.setText(item.uname);
				tvTime.setText(TimeUtil.getSimpleTimeSecond(item.ctime));
				ivHead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});
				parentView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClick != null) {
							onItemClick.onItemClick(position, item, v);
						}
					}
				});
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_comment;
	}

}
