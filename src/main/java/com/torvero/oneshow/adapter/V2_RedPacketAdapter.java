/*
 * Lists red packets with shop name, amount, minimum-spend line, validity dates and a status label.
 * bindData formats s_time and e_time through TimeUtil.getSimpleDate and picks the label and card
 * background from the packet's type.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.TimeUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.RedPacket;

/**
 * Each holder looks up its views once in bindViews; bindData only writes to them.
 */
public class V2_RedPacketAdapter extends BaseSimpleAdapter<RedPacket> {

    public V2_RedPacketAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.v2_item_my_red_packet;
    }

    @Override
    protected BaseHolder<RedPacket> getHolder() {
        return new BaseHolder<RedPacket>() {
            private View layoutParent;
            private TextView shopName;
            private TextView price;
            private TextView priceUnit;
            private TextView priceLimit;
            private TextView tvLimitDateStart;
            private TextView tvLimitDateEnd;
            private TextView tvUseState;

            @Override
            public void bindViews(View parentView) {
                layoutParent = parentView.findViewById(R.id.layoutParent);
                shopName = (TextView) parentView.findViewById(R.id.shopName);
                price = (TextView) parentView.findViewById(R.id.price);
                priceUnit = (TextView) parentView.findViewById(R.id.priceUnit);
                priceLimit = (TextView) parentView.findViewById(R.id.priceLimit);
                tvLimitDateStart = (TextView) parentView.findViewById(R.id.tvLimitDateStart);
                tvLimitDateEnd = (TextView) parentView.findViewById(R.id.tvLimitDateEnd);
                tvUseState = (TextView) parentView.findViewById(R.id.tvUseState);
            }

            @Override
            public void bindData(RedPacket item, int position) {
                shopName.setText(item.shopname);
                // tore_price is shown as given, with no formatting.
                price.setText(item.tore_price);
                // max_price is spliced into the minimum-spend text as given, so a value of "50"
                // produces "满50使用（仅在线支付可用）".
                priceLimit.setText("满" + item.max_price + "使用（仅在线支付可用）");
                // Both dates go through the same formatter, so start and end display alike.
                tvLimitDateStart.setText(TimeUtil.getSimpleDate(item.s_time));
                tvLimitDateEnd.setText(TimeUtil.getSimpleDate(item.e_time));

                // Type 1 shows used and type 3 shows expired, both on the gray background; type 0
                // shows the use-now label on white. Any other type sets neither the label nor the
                // background in this switch.
                switch (item.type) {
                    case 1://已使用
                        tvUseState.setText("已使用");
                        layoutParent.setBackgroundResource(R.drawable.my_redpacket_bg_gray);
                        break;
                    case 3: //过时
                        tvUseState.setText("已过期");
                        layoutParent.setBackgroundResource(R.drawable.my_redpacket_bg_gray);
                        break;
                    case 0:
                        tvUseState.setText("立即使用");
                        layoutParent.setBackgroundResource(R.drawable.my_redpacket_bg_white);
                        break;
                }
            }
        };
    }
}
