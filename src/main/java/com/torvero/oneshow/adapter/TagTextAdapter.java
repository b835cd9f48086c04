/*
 * Shows each Tag as a row with its name and a gray icon picked by tag type, and makes the whole
 * row clickable. getHolder returns a holder whose bindViews caches the icon, name and root view
 * that bindData then fills, so bindViews must run before bindData. A click opens either a place
 * page or a tag detail page through IntentDao, chosen when the click happens from the item
 * captured at bind time.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.dao.IntentDao;

/**
 * 纯文字标签
 */
public class TagTextAdapter extends BaseSimpleAdapter<Tag> {

    public TagTextAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_tag_text;
    }

    @Override
    protected BaseHolder<Tag> getHolder() {
        return new BaseHolder<Tag>() {
            View layout;
            TextView name;
            ImageView icon;

            @Override
            public void bindViews(View parentView) {
                icon = (ImageView) parentView.findViewById(R.id.ivTagIcon);
                name = (TextView) parentView.findViewById(R.id.tvName);
                layout = parentView;
            }

            @Override
            public void bindData(final Tag item, int position) {
                name.setText(item.topic_name);
                // Types 1, 2 and 3 pick the topic, brand and region icons; any other type sets no
                // image here.
                switch (item.type) {
                    case 1://话题
                        icon.setImageResource(R.drawable.ic_talk_gray);
                        break;
                    case 2://品牌
                        icon.setImageResource(R.drawable.ic_brand_gray);
                        break;
                    case 3://地区
                        icon.setImageResource(R.drawable.ic_local_tag_gray);
                        break;
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //是店铺，跳转到店铺页面
                        if (!TextUtils.isEmpty(item.stid) && "1".equals(item.stauds)) {
                            IntentDao.openPlace(context, null, null, item.stid);
                        } else {
                            IntentDao.openTagDetail(context, item.topic_id, item.type, null);
                        }
                    }
                });
            }
        };
    }
}
