/*
 * Shows a list of users with an avatar and a name, and opens the user's profile through IntentDao
 * when the avatar is tapped. The constructor casts the context to BaseActivity, so the adapter
 * must be built from such an activity.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;
import com.torvero.oneshow.dao.ServerDao;

public class ShopZoneUserAdapter extends BaseSimpleAdapter<UserInfo> {

	private ServerDao serverDao;
	private BaseActivity activity;

	public ShopZoneUserAdapter(Context context) {
		super(context);
		serverDao = new ServerDao(context);
		// Throws ClassCastException when the context is not a BaseActivity.
		activity = (BaseActivity) context;
	}

	@Override
	protected BaseHolder<UserInfo> getHolder() {
		return new BaseHolder<UserInfo>() {

			ImageView ivIconHeader;
			ImageView ivIconV;
			TextView tvName;

			@Override
			public void bindViews(View parentView) {
				ivIconHeader = (ImageView) parentView.findViewById(R.id.ivIconHeader);
				ivIconV = (ImageView) parentView.findViewById(R.id.ivIconV);
				tvName = (TextView) parentView.findViewById(R.id.tvName);
			}

			@Override
			public void bindData(final UserInfo item, int position) {
				ImageLoader.getInstance().displayImage(item.avatar_small, ivIconHeader, CacheManager.getUserHeaderDisplay());
				ivIconHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is replaced on every bind and captures the final item, so a
						// recycled row opens the user it was last bound to.
						IntentDao.openUserCenter(context, item.uid, null);
					}
				});

				String name = item.uname;

				// No role suffix is added here; uname is shown exactly as stored.
				tvName.setText(name);
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.f4_shop_zone_users_item;
	}

}
