/*
 * Shows a finished quick-buy order passed in under 'item': its amounts, order number, time, the
 * saving and who bought it, with a button that opens a chat.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import com.heiyue.util.TimeUtil;
import com.torvero.android.yst.ui.utils.GoodsUtils;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.ShangouOrder;

/**
 * 闪购订单详情
 */
public class V2_ShangouOrderDetailActivity extends BaseNormalBackActivity {

	private Button btnLinkCustomer;
	private TextView tvUserNum;
	private TextView tvOrderTime;
	private TextView tvOrdersNum;
	private TextView tvPriceUserPay;
	private TextView tvPriceShopIncome;
	private TextView tvPriceTotal;
	private TextView tvPriceJiesheng;
	
	private ShangouOrder item;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_shangou_order_detail);
		bindViews();
	}

	private void bindViews() {
		tvPriceJiesheng = (TextView) findViewById(R.id.priceJiesheng);
		tvPriceTotal = (TextView) findViewById(R.id.tvPriceTotal);
		tvPriceShopIncome = (TextView) findViewById(R.id.tvPriceShopIncome);
		tvPriceUserPay = (TextView) findViewById(R.id.tvPriceUserPay);
		tvOrdersNum = (TextView) findViewById(R.id.tvOrdersNum);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvUserNum = (TextView) findViewById(R.id.tvUserNum);

		btnLinkCustomer = (Button) findViewById(R.id.btnLinkCustomer);
		
		// The item is read and bound before the listener is set; if the extra is missing, every
		// text stays as laid out.
		item = (ShangouOrder) getIntent().getSerializableExtra("item");
		bindData(item);
		
		btnLinkCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					GoodsUtils.showChatActivity(context, null);
			}
		});
	}
	private void bindData(ShangouOrder item){
		if (item != null) {
			
			tvPriceTotal.setText("消费金额：" + item.all_price + "元");
			tvPriceShopIncome.setText("商户实收：" + item.price + "元");
			tvPriceUserPay.setText("用户支付：" + item.price + "元");
			tvOrdersNum.setText("订单编号：" + item.orders);
			// The time string goes to TimeUtil as it is; the ordering screen's onPaySuccess fills
			// it with seconds.
			tvOrderTime.setText("消费时间：" + TimeUtil.getSimpleTimeMini(item.time));
			
			try {
				// BigDecimal keeps the subtraction exact, so '250.0' minus '215.0' shows '35.0'. A
				// null or non-numeric amount throws, and the catch leaves the saving view
				// unchanged.
				BigDecimal allprice = new BigDecimal(item.all_price.trim());
				BigDecimal payprice = new BigDecimal(item.price.trim());
			
				BigDecimal jieshengPrice = allprice.subtract(payprice); 
			tvPriceJiesheng.setText(jieshengPrice.toPlainString());
			} catch (Exception e) {
			}
			
			// The phone number is preferred; the user name shows only when the number is null or
			// empty.
			if (!TextUtils.isEmpty(item.tel)) {//电话
				tvUserNum.setText("手机号码：" + item.tel);
			}else{
				tvUserNum.setText("购买用户：" + item.u_name);
			}
		}
	}


	
	/////////////////////启动方法//////////////////////
	
	/**
	 * 启动
	 * @param context 上下文
	 */
	public static void startActivity(Context context,ShangouOrder item) {
		Intent intent = new Intent(context, V2_ShangouOrderDetailActivity.class);
		// The 'item' key must match the one bindViews reads back.
		intent.putExtra("item", item);
		context.startActivity(intent);
	}
}
