/*
 * Shows MessageAboutYouBean notifications, and the item's type picks the right-hand control. Type
 * 1 shows a follow toggle; types 2 and 3 show a cover image that opens the feed. A ServerDao built
 * from the adapter's context sends the follow and unfollow calls, and that context, cast to
 * BaseActivity, shows a progress dialog during each call. A successful call changes the item's
 * is_follow in place and refreshes the list, so the button image is chosen again on the next bind.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.MessageAboutYouBean;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;

public class E3_MessageAboutYouAdapter extends
		BaseSimpleAdapter<MessageAboutYouBean> {

	private ServerDao serverDao;
	private BaseActivity context;

	public E3_MessageAboutYouAdapter(Context context) {
		super(context);
		serverDao = new ServerDao(context);
		// A context that is not a BaseActivity makes this cast throw ClassCastException. This
		// field also hides the base class's context for the holder code below.
		this.context = (BaseActivity) context;
	}

	@Override
	protected BaseHolder<MessageAboutYouBean> getHolder() {
		return new BaseHolder<MessageAboutYouBean>() {

			ImageView ivHead;
			ImageView ivCover;
			private TextView tvUserName;
			private TextView tvTime;
			private TextView tvCotent;
			private View layoutRight;
			TextView tvMsg;
			ImageView ivFollowAdd;

			@Override
			public void bindViews(View parentView) {
				ivHead = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				ivCover = (ImageView) parentView.findViewById(R.id.ivCover);
				ivFollowAdd = (ImageView) parentView
						.findViewById(R.id.ivFollowAdd);
				tvMsg = (TextView) parentView.findViewById(R.id.tvMsg);

				layoutRight = parentView.findViewById(R.id.layoutRight);
				tvUserName = (TextView) parentView.findViewById(R.id.tvUserName);
				tvCotent = (TextView) parentView.findViewById(R.id.tvCotent);
				tvTime = (TextView) parentView.findViewById(R.id.tvTime);

				ivCover = (ImageView) parentView.findViewById(R.id.ivCover);
			}

			@Override
			public void bindData(final MessageAboutYouBean item, int position) {
				ImageLoader.getInstance().displayImage(item.avatar_small,
						ivHead, CacheManager.getUserHeaderDisplay());

				ivHead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});
				tvUserName.setText(item.uname);
				tvUserName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});
				tvMsg.setText(item.title);
				if (!TextUtils.isEmpty(item.content)) {
					tvCotent.setText(item.content);
					tvCotent.setVisibility(View.VISIBLE);
				} else {
					tvCotent.setVisibility(View.GONE);
				}
				// Any other type leaves ivFollowAdd and ivCover with whatever visibility the
				// recycled row last had.
				switch (item.type) {
				case 1:
					setFollowInfo(item, ivFollowAdd);
					ivCover.setVisibility(View.GONE);
					break;

				case 2:
				case 3:
					ivFollowAdd.setVisibility(View.GONE);
					ivCover.setVisibility(View.VISIBLE);
					break;
				}
				ivCover.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentDao.openFeedInfo(context, item.feed_id, null);
					}
				});
				// Without an attachment the cover bitmap is cleared, so a recycled row does not
				// keep another item's image. The cover's click listener is set either way.
				if (item.attach != null) {
					ImageLoader.getInstance().displayImage(
							item.attach.attach_small, ivCover,
							CacheManager.getUserHeaderDisplay());
				} else {
					ivCover.setImageBitmap(null);
				}
				tvTime.setText(item.dtime);
			}
		};
	}

	private void setFollowInfo(final MessageAboutYouBean item,
			ImageView ivFollowAdd) {
		ivFollowAdd.setVisibility(View.VISIBLE);
		// An is_follow of 1 or 3 counts as followed; any other value counts as not followed. For
		// example, tapping at 3 sends unFollow and, on success, sets 2, so the next bind shows the
		// add icon.
		if (item.is_follow == 1 || item.is_follow == 3) {
			ivFollowAdd.setImageResource(R.drawable.btn_follow_done);
		} else {
			ivFollowAdd.setImageResource(R.drawable.btn_follow_add);
		}
		ivFollowAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.is_follow == 1 || item.is_follow == 3) {
					serverDao.unFollow(item.uid,
							new RequestCallBack<String>() {
								@Override
								public void start() {
									context.showProgressDialog();
								}

								@Override
								public void finish(NetResponse<String> result) {
									context.cancelProgressDialog();
									// On failure only the dialog is dismissed, and both is_follow
									// and the icon stay as they were.
									if (result.netMsg.success) {
										item.is_follow = 2;
										notifyDataSetChanged();
									}
								}
							});
				} else {
					serverDao.doFollow(item.uid,
							new RequestCallBack<String>() {
								@Override
								public void start() {
									context.showProgressDialog();
								}

								@Override
								public void finish(NetResponse<String> result) {
									context.cancelProgressDialog();
									if (result.netMsg.success) {
										item.is_follow = 1;
										notifyDataSetChanged();
									}
								}
							});
				}
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_message_view_2;
	}

}
