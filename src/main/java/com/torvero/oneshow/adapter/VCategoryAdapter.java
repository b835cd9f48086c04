/*
 * Lists V types by dname and highlights at most one row, the one whose position equals selectPos.
 * setSelectPos stores the position and calls notifyDataSetChanged so that rows rebind and the
 * highlight moves.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.VType;

/**
 * V类型适配器
 *
 */
public class VCategoryAdapter extends BaseSimpleAdapter<VType> {

    /**
     * -1 matches no list position, so nothing is highlighted until setSelectPos is called.
     */
    private int selectPos = -1;

    public VCategoryAdapter(Context context) {
        super(context);
    }

    public void setSelectPos(int pos) {
        this.selectPos = pos;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_tag_category;
    }

    @Override
    protected BaseHolder<VType> getHolder() {
        return new BaseHolder<VType>() {
            TextView tvName;

            @Override
            public void bindViews(View parentView) {
                tvName = (TextView) parentView.findViewById(R.id.tvName);
            }

            @Override
            public void bindData(VType item, int position) {
                tvName.setText(item.dname);
                // Both branches set the text color and the background, so a row that was
                // highlighted before rebinding loses it; setSelectPos(2) gives row 2 main_blue
                // text on GrayLight and every other row black text on transparent.
                if (selectPos == position) {
                    tvName.setTextColor(context.getResources().getColor(R.color.main_blue));
                    tvName.setBackgroundColor(context.getResources().getColor(R.color.GrayLight));
                } else {
                    tvName.setTextColor(context.getResources().getColor(R.color.Black));
                    tvName.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }
            }
        };
    }
}
