/*
 * Lists tags as plain text for picking, marking the kind of each tag with a prefix on its name.
 * bindViews caches the single TextView and bindData writes the prefixed name into it.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Tag;

/**
 * 话题选择,#话题,&品牌
 */
public class TagTextSelectAdapter extends BaseSimpleAdapter<Tag> {

    public TagTextSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_tag_select_text;
    }

    @Override
    protected BaseHolder<Tag> getHolder() {
        return new BaseHolder<Tag>() {
            TextView name;

            @Override
            public void bindViews(View parentView) {
                name = (TextView) parentView.findViewById(R.id.tvName);
            }

            @Override
            public void bindData(final Tag item, int position) {

                // Type 1 becomes "#name", type 2 becomes "&name", and any other type shows
                // topic_name unchanged; a topic named "coffee" of type 2 reads "&coffee".
                String tagName = item.topic_name;
                switch (item.type) {
                    case 1://话题
                        tagName = "#" + tagName;
                        break;
                    case 2://品牌
                        tagName = "&" + tagName;
                        break;
                }

                name.setText(tagName);
            }
        };
    }
}
