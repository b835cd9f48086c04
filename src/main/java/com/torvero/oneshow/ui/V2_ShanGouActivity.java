/*
 * Places a quick-buy order: the user types what they spent, the shop's every-full-X-minus-Y offer
 * and an optional red packet are taken off, and the rest is paid by the chosen method. Each edit
 * updates priceTotal and calls onMoneyChange, which recomputes the discounts and the amount to pay
 * into fields that createOrder later sends. The order number the server returns is kept in orders.
 * The flow either ends at once when nothing is left to pay or goes to pay, and every success path
 * meets in onPaySuccess.
 */
package com.torvero.oneshow.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heiyue.alipay.AlipayUtil;
import com.heiyue.alipay.PaySuccessListener;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.FastShoppingInfo;
import com.torvero.oneshow.bean.RedPacket;
import com.torvero.oneshow.bean.ShangouOrder;
import com.torvero.oneshow.dao.PayPalUtil;
import com.torvero.oneshow.dao.WxPayUtil;

/**
 *闪购下单
 */
public class V2_ShanGouActivity extends BaseNormalBackActivity {

	private TextView tvPriceHongbao;
	private TextView tvPriceShanGou;
	
	private FastShoppingInfo shanGouItem;
	private RedPacket redPacket;
	private TextView tvPriceMinus;
	private EditText etPriceInput;
	/**
	 * The amount typed in; 0 when the field is empty or does not parse.
	 */
	private float priceTotal;
	/**
	 * Threshold and discount of the chosen red packet; both are 0 until one is picked, so no
	 * packet takes nothing off.
	 */
	private float priceHongbaoMan;
	private float priceHongbaoMinus;
	private float priceShangouMinus;

	private float priceRealHongbaoMinus;//用户实际使用的减免金额
	private float priceRealShangouMinus;//用户实际使用的减免金额
	
	private float priceShangouMan;
	/**
	 * What the user is left to pay, never below 0; it is sent with the order and charged.
	 */
	private float priceRealPay;
	private Button btnPay;
	private RadioGroup radioGroupPay;
	/**
	 * Order number from the server; set before pay runs, because the payment calls and the PayPal
	 * check need it.
	 */
	private String orders;

	private TextView tvPriceRealPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_shangou_activity);
		// initShangouItem runs before bindViews so the offer's amounts are known before any typing
		// reaches onMoneyChange.
		shanGouItem = (FastShoppingInfo) getIntent().getSerializableExtra("shanGouItem");
		initShangouItem();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindViews() {
		etPriceInput= (EditText) findViewById(R.id.etPriceInput);
		
		View layoutHongbao = findViewById(R.id.layoutHongbao);
		layoutHongbao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A packet's threshold is checked against the amount, so the picker stays closed
				// until an amount is entered.
				if (priceTotal<=0) {
					showToast("请输入消费金额");
					return;
				}
				if (shanGouItem!=null) {
					V2_MyRedPacketActivity.startActivity(context, shanGouItem.shopid ,1);
				}
				
			}
		});
		tvPriceHongbao = (TextView) findViewById(R.id.priceHongbao);
		

		tvPriceShanGou = (TextView) findViewById(R.id.priceShanGou);
		if (shanGouItem!=null) {
			tvPriceShanGou.setText("每满" + shanGouItem.max_price + "元减"+shanGouItem. tore_price + "元");
		}

		tvPriceMinus = (TextView) findViewById(R.id.priceMinus);
		tvPriceRealPay = (TextView) findViewById(R.id.priceRealPay);
		
		radioGroupPay = (RadioGroup) findViewById(R.id.radioGroupPay);
		
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(context)
				.setTitle("确认支付")
				
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//创建订单
						createOrder();
					}
				})
				.setNegativeButton("取消", null)
				.show();
			}
		});
		
		etPriceInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Runs on every edit, so a half-typed '.' or an empty field counts as 0 and
					// disables the pay button.
					priceTotal = Float.parseFloat(s.toString());
				} catch (Exception e) {
					priceTotal = 0;
				}
				onMoneyChange();
			}						
		});
		// Outside China the Alipay and WeChat buttons are hidden and radioBtn2 is selected, so pay
		// takes the PayPal branch.
		boolean inChina = isInChina();
		if (!inChina) {
			findViewById(R.id.radioBtn0).setVisibility(View.GONE);
			findViewById(R.id.radioBtn1).setVisibility(View.GONE);
			findViewById(R.id.radioBtn2).setVisibility(View.VISIBLE);
			radioGroupPay.check(R.id.radioBtn2);
		}
	}
	private void initShangouItem(){
		if (shanGouItem!=null) {
			// A value that does not parse leaves that amount at 0, and a 0 discount takes nothing
			// off.
			try {
				priceShangouMan = Float.parseFloat(shanGouItem.max_price);
				priceShangouMinus = Float.parseFloat(shanGouItem.tore_price);
			} catch (Exception e) {
			}
		}
	}
	private void initHongbaoItem(){
		if (redPacket!=null) {
			try {
				priceHongbaoMan = Float.parseFloat(redPacket.max_price);
				priceHongbaoMinus = Float.parseFloat(redPacket.tore_price);
			} catch (Exception e) {
			}
		}
	}
	/** Rounds to the cent, so float error never reaches the amounts shown and sent with the order. */
	private static float cents(float price) {
		return Math.round(price * 100) / 100f;
	}

	private void onMoneyChange(){
		btnPay.setEnabled(priceTotal>0);
		// Example: step 100, discount 10 and amount 250 give times = 2, a discount of 20 and 230
		// to pay. A packet with threshold 200 and discount 15 then brings it to 215. A step of 0
		// counts as a single step.
		if (priceTotal>=priceShangouMan) {
			int times = priceShangouMan>0 ? (int) (priceTotal / priceShangouMan) : 1;
			priceRealShangouMinus = cents(priceShangouMinus * times);
			priceRealPay = cents(priceTotal - priceRealShangouMinus);
		}else{
			priceRealPay = priceTotal;
			priceRealShangouMinus = 0 ;
		}
		tvPriceMinus.setText("-￥" + priceRealShangouMinus);//用户实际使用的减免金额
		
		// The packet is tested against the full amount, not what is left after the offer, and
		// takes off its whole discount once.
		if (priceTotal>=priceHongbaoMan) {
			priceRealPay = cents(priceRealPay - priceHongbaoMinus);
			priceRealHongbaoMinus = priceHongbaoMinus;
		}else{
			priceRealHongbaoMinus = 0 ;//用户实际使用的减免金额
		}
		tvPriceHongbao.setText("-￥" + priceRealHongbaoMinus);
		
		// Discounts larger than the amount would go negative, so the result is clamped to 0, which
		// the order callback treats as nothing to pay.
		if (priceRealPay<0) {
			priceRealPay = 0 ;
		}
		tvPriceRealPay.setText("￥" + priceRealPay);
	}

	
	private void createOrder() {
		// The packet and offer fields stay null unless that discount was actually used, which
		// tells the server it was not applied.
		String r_id = null;
		String m_id = null;
		String shopid = shanGouItem.shopid;
		String shopname = shanGouItem.shopname; 
		String tore_price = null;
		String max_price = null;
		// Floats become strings by concatenation, so 230 is sent as '230.0'.
		String all_price = priceTotal+"";
		String price = priceRealPay+"";
		if (redPacket != null) {
			if (priceRealHongbaoMinus>0) {//实际用户使用了才传入该值
				r_id = redPacket.u_rid;  
			}
		}
		
		if (shanGouItem != null) {
			if (priceRealShangouMinus>0) {//实际用户使用了才传入该值
				m_id = shanGouItem.m_id;//为空则表示没有使用闪购
				tore_price = priceRealShangouMinus+"";//为空则表示没有使用闪购
				max_price = priceShangouMan+"";//为空则表示没有使用闪购
			}
		}
		serverDao.makeFastShoppingOrder(
				r_id,
				m_id,
				shopid,
				shopname,
				tore_price,
				max_price,
				all_price,
				price , 
				new RequestCallBack<String>() {

					@Override
					public void start() {
						// The button stays disabled while the request runs, so a second tap cannot
						// place a second order.
						btnPay.setEnabled(false);
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<String> result) {
						btnPay.setEnabled(true);
						cancelProgressDialog();
						if (result.netMsg.success) {
							orders = result.content;
							if (priceRealPay==0) {//支付金额为0，则不调用支付
								onPaySuccess();
							}else{
								pay();
							}
						}
					}
		});
	}
	
	
	
	private void onPaySuccess(){
		ShangouOrder shangouOrder = new ShangouOrder();
		shangouOrder.all_price = priceTotal+"";
		shangouOrder.price = priceRealPay+"";
		// Keeps the first ten digits of the millisecond clock, which is the number of whole
		// seconds while that count has thirteen digits.
		shangouOrder.time = (System.currentTimeMillis()+"").substring(0,10);
		shangouOrder.orders = orders;
		shangouOrder.tel = serverDao.getCacheUserInfo().mbnumber;
		shangouOrder.u_name = serverDao.getCacheUserInfo().uname;
		V2_ShangouOrderDetailActivity.startActivity(context, shangouOrder);
		finish();
	}
	
	
	private void pay(){
		// The checked button picks the method. Alipay and WeChat report back through their
		// listeners, while the PayPal result arrives in onActivityResult, under the case numbered
		// like the 2 passed here.
		switch (radioGroupPay.getCheckedRadioButtonId()) {
		case R.id.radioBtn0:
		
			//创建订单完成,支付宝调用  
			new AlipayUtil(context, new PaySuccessListener() {
				
				@Override
				public void payGiveUp() {
					
				}
				@Override
				public void paySuccess() {
					onPaySuccess();
				}
				@Override
				public void payError(Object errorString) {
					
				}
			}).pay("闪惠支付" + orders , "闪惠支付订单：" + orders+",from_android_client", priceRealPay+"", orders);
			break;
		case R.id.radioBtn1:
			new WxPayUtil(context, new WxPayUtil.WXPayResult() {
				
				@Override
				public void paySuccess(boolean paySuccess) {
					
					if (paySuccess) {
						onPaySuccess();
					}
					
				}
				@Override
				public void payStart() {
					
				}
			}).pay(priceRealPay+"", "闪惠支付：" + priceRealPay, 2, serverDao.getCacheUserInfo().uid, orders);
			break;
			case R.id.radioBtn2:
				PayPalUtil.pay(context, 2, "闪惠支付：" + priceRealPay, priceRealPay+"");
				break;
		default:
			break;
		}
	}
	////////////////复写回调，处理paypal//////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled PayPal payment or packet choice changes
		// nothing.
		if (resultCode== RESULT_OK) {
			switch (requestCode) {
			case 2:
				String payId = PayPalUtil.getPayIdFromIntent(data);
				if (payId!=null) {
					// Success is shown only after the server has checked the PayPal id against the
					// order and answered with both a success flag and true content.
					serverDao.checkPayPalOrder(orders, payId, new RequestCallBack<Boolean>() {
						
						@Override
						public void start() {
							showProgressDialog("正在校验支付结果");
						}
						
						@Override
						public void finish(NetResponse<Boolean> result) {
							cancelProgressDialog();
							if (result.netMsg.success
									&&result.content) {
								onPaySuccess();
							}
						}
					});
				}
				
				break;

			case 1:
				// A picked packet is kept only if its threshold is within the current amount. A
				// threshold that does not parse counts as 0 and always passes.
				RedPacket temp = (RedPacket) data.getSerializableExtra("redPacket");
				if (temp!=null) {
					float max = 0;
					try {
						max = Float.parseFloat(temp.max_price);
					} catch (Exception e) {
						max = 0;
					}
					if(max<=priceTotal){
						redPacket = temp;
						initHongbaoItem();
						onMoneyChange();
					}else{
						showToast("您的消费金额不符合红包使用条件");
					}
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	/////////////////////启动方法//////////////////////
	
	/**
	 * 启动
	 * @param context 上下文
	 */
	public static void startActivity(Context context,FastShoppingInfo shanGouItem) {
		Intent intent = new Intent(context, V2_ShanGouActivity.class);
		intent.putExtra("shanGouItem", shanGouItem);
		context.startActivity(intent);
	}
}
