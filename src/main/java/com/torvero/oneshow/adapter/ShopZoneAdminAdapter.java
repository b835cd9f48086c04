/*
 * Renders shop admin users as rows, each with an avatar, a name with a role suffix, a follow
 * toggle and a chat button. Holders look up their views once in bindViews, and bindData resets
 * every listener for the current item on each bind. The follow button calls ServerDao. On success
 * it flips the item's is_follow and calls notifyDataSetChanged, so the row is redrawn in its new
 * state. The context must be a BaseActivity, because the constructor casts it and the progress
 * dialogs are shown on it.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;

public class ShopZoneAdminAdapter extends BaseSimpleAdapter<UserInfo> {

	/**
	 * One instance, shared by every row, sends both follow and unfollow requests.
	 */
	private ServerDao serverDao;
	private BaseActivity activity;
	public ShopZoneAdminAdapter(Context context) {
		super(context);
		serverDao = new ServerDao(context);
		// This cast throws ClassCastException if the adapter is built from any context that is not
		// a BaseActivity.
		activity = (BaseActivity) context;
	}

	@Override
	protected BaseHolder<UserInfo> getHolder() {
		return new BaseHolder<UserInfo>() {

			ImageView ivIconHeader;
			ImageView ivIconV;
			TextView tvName;
			TextView btnFollow, btnChart;

			@Override
			public void bindViews(View parentView) {
				ivIconHeader = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				ivIconV = (ImageView) parentView.findViewById(R.id.ivIconV);
				tvName = (TextView) parentView.findViewById(R.id.tvName);
				btnFollow = (TextView) parentView.findViewById(R.id.btnFollow);
				btnChart = (TextView) parentView.findViewById(R.id.btnChart);
			}

			@Override
			public void bindData(final UserInfo item, int position) {
				ImageLoader.getInstance().displayImage(item.avatar_small, ivIconHeader, CacheManager.getUserHeaderDisplay());
				ivIconHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});

				// A link of 1 or 2 adds a role label after the name; 0, a negative value or any
				// other value leaves the bare uname.
				String name = item.uname;
				if (item.link > 0) {
					if (item.link == 1)
						name = name + "(店长)";
					else if (item.link == 2)
						name = name + "(店小二)";

				}

				tvName.setText(name);

				// is_follow: 2 = not followed, 1 = followed
				if (item.is_follow == 2) {
					btnFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shop_zone_flow_add), null, null, null);
					btnFollow.setTextColor(context.getResources().getColor(R.color.text_gray));
				} else {
					// Any is_follow other than 2, including 0, is drawn in the followed style.
					btnFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_user_center_add_ok), null, null, null);
					btnFollow.setTextColor(context.getResources().getColor(R.color.main_blue));
				}

				btnFollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// is_follow is read at click time, not bind time, so after a successful
						// toggle the next click sends the opposite request.
						if (item.is_follow == 2) {
							serverDao.doFollow(item.uid, new RequestCallBack<String>() {

								@Override
								public void start() {
									activity.showProgressDialog();
								}

								@Override
								public void finish(NetResponse<String> result) {
									// The dialog closes before the success check, so it also goes
									// away when the request fails; on failure is_follow stays as
									// it was.
									activity.cancelProgressDialog();
									if (result.netMsg.success) {
										item.is_follow = 1;
										// The rebind redraws this row's follow icon and text
										// colour from the updated is_follow.
										notifyDataSetChanged();
									}
								}
							});
						} else {
							serverDao.unFollow(item.uid, new RequestCallBack<String>() {

								@Override
								public void start() {
									activity.showProgressDialog();
								}

								@Override
								public void finish(NetResponse<String> result) {
									activity.cancelProgressDialog();
									if (result.netMsg.success) {
										item.is_follow = 2;
										notifyDataSetChanged();
									}
								}
							});
						}

					}
				});

				btnChart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the uid, name and small avatar so the chat screen can show who
						// the other user is.
						IntentDao.openChart(context, item.uid, item.uname, item.avatar_small);
					}
				});
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.f4_shop_zone_admin_item;
	}

}
