/*
 * Lists flash-sale orders, one row each showing order number, shop name, order time and price.
 * bindViews caches the four TextViews and bindData copies the order fields into them, passing time
 * through TimeUtil.getSimpleTimeMini and showing price as given.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.TimeUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.ShangouOrder;

/**
 * 闪购订单列表
 */
public class V2_ShanGouOrderAdapter extends BaseSimpleAdapter<ShangouOrder> {

    /**
     * Starts false as a plain Java field default until setIsUserOrders is called.
     */
    private boolean isUserOrders;//是否是用户订单,默认为false

    public V2_ShanGouOrderAdapter(Context context) {
        super(context);
    }

    public void setIsUserOrders(boolean b) {
        this.isUserOrders = b;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.v2_item_shangou_order;
    }

    @Override
    protected BaseHolder<ShangouOrder> getHolder() {
        return new BaseHolder<ShangouOrder>() {
            TextView tvOrderNo;
            TextView tvOrderDate;
            TextView tvOrderPrice;
            TextView tvOrderShop;

            @Override
            public void bindViews(View parentView) {
                tvOrderNo = (TextView) parentView.findViewById(R.id.tvOrderNo);
                tvOrderDate = (TextView) parentView.findViewById(R.id.tvOrderDate);
                tvOrderPrice = (TextView) parentView.findViewById(R.id.tvOrderPrice);
                tvOrderShop = (TextView) parentView.findViewById(R.id.tvOrderShop);
            }

            @Override
            public void bindData(ShangouOrder item, int position) {
                tvOrderNo.setText(item.orders);
                tvOrderShop.setText(item.shopname);
                // Only the time is reformatted; the other fields go to setText unchanged.
                tvOrderDate.setText(TimeUtil.getSimpleTimeMini(item.time));
                tvOrderPrice.setText(item.price);
            }
        };
    }
}
