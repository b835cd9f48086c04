/*
 * Lists user avatars, each of which opens that user's page when tapped. The display options are
 * fetched from CacheManager once per adapter and reused on every bind, while bindData loads
 * avatar_small into the cached ImageView and sets a click listener holding that row's item.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

/**
 * 用户头像列表
 *
 */
public class UserHeadAdapter extends BaseSimpleAdapter<UserInfo> {

    /**
     * Looked up once per adapter instance rather than on each bind.
     */
    private DisplayImageOptions options = CacheManager.getUserHeaderDisplay();

    public UserHeadAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_user_head;
    }

    @Override
    protected BaseHolder<UserInfo> getHolder() {
        return new BaseHolder<UserInfo>() {
            ImageView ivUserHeader;

            @Override
            public void bindViews(View parentView) {
                ivUserHeader = (ImageView) parentView.findViewById(R.id.ivUserHeader);
            }

            @Override
            public void bindData(final UserInfo item, int position) {
                ImageLoader.getInstance().displayImage(item.avatar_small, ivUserHeader, options);
                ivUserHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the uid captured at bind time, with the third argument left null.
                        IntentDao.openUserCenter(context, item.uid, null);
                    }
                });
            }
        };
    }
}
