/*
 * Lists users with their avatar and nickname. bindViews caches both views; bindData sets uname,
 * starts loading avatar_small with display options fetched from CacheManager on each bind, and
 * makes the avatar open that user's page.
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
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

/**
 * 用户头像和昵称
 *
 */
public class UserHeadNameAdapter extends BaseSimpleAdapter<UserInfo> {

    public UserHeadNameAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_user_head_name;
    }

    @Override
    protected BaseHolder<UserInfo> getHolder() {
        return new BaseHolder<UserInfo>() {
            ImageView ivHeaderIcon;
            TextView tvUserName;

            @Override
            public void bindViews(View parentView) {
                ivHeaderIcon = (ImageView) parentView.findViewById(R.id.ivIconHeader);
                tvUserName = (TextView) parentView.findViewById(R.id.tvUserName);
            }

            @Override
            public void bindData(final UserInfo item, int position) {

                tvUserName.setText(item.uname);
                ImageLoader.getInstance().displayImage(item.avatar_small, ivHeaderIcon, CacheManager.getUserHeaderDisplay());

                // Only the avatar reacts to taps and the name has no listener; the listener is
                // replaced on every bind, so it always refers to the current item's uid.
                ivHeaderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentDao.openUserCenter(context, item.uid, null);
                    }
                });
            }
        };
    }
}
