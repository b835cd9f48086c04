/*
 * Lets a shop set up its red packet. initData asks serverDao for the shop's current packet, and
 * bindData copies it into the form. The save button runs save, which checks the three fields and
 * sends them with the chosen type. The id kept from a loaded packet is sent back with the save, so
 * it stays null when nothing was loaded.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.RedPacket;

/**
 * 红包
 * 
 */
public class V2_RedPacketManagerActivity extends BaseNormalBackActivity{

	private EditText etPrice;
	private EditText etPriceTotal;
	private EditText etDate;
	private RadioGroup radioGroup;
	private String shopId;
	private String shopName;
	private String redPacketId;
	private RedPacket redPacket;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_red_packet_manager);
		// Both extras are read before initData, because the lookup and the later save both use
		// shopId.
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// bindViews must run before initData so the fields exist when the response fills them.
		bindViews();
		initData();
	}

	public static void startActivity(Context context,String shopId,String shopName) {
		Intent intent = new Intent(context, V2_RedPacketManagerActivity.class);
		intent.putExtra("shopId", shopId);
		intent.putExtra("shopName", shopName);
		context.startActivity(intent);
	}
	private void initData(){
		serverDao.getRedPacketInfo(shopId, new RequestCallBack<RedPacket>() {

			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<RedPacket> result) {
				// On a failed lookup the form stays empty and redPacketId stays null.
				if (result.netMsg.success) {
					redPacket = result.content;
					bindData(redPacket);
				}
			}
		});
	}
	private void bindData(RedPacket data){
		if(data!=null){
			redPacketId = data.r_id;
			etPrice.setText(data.tore_price);
			etPriceTotal.setText(data.max_price);
			etDate.setText(data.s_time);
			// The type maps '1' to radioBtn0 and anything else, null included, to radioBtn1; save
			// writes the same mapping back.
			if("1".equals(data.s_type)){
				radioGroup.check(R.id.radioBtn0);
			}else{
				radioGroup.check(R.id.radioBtn1);
			}
		}
	}
	private void bindViews() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etPriceTotal = (EditText) findViewById(R.id.etPriceTotal);
		etDate = (EditText) findViewById(R.id.etDate);
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// The trimmed strings are what get sent, not the parsed floats, so '5' goes out as typed
		// and not as '5.0'.
		String price = etPrice.getText().toString().trim();
		String priceTotal = etPriceTotal.getText().toString().trim();

		String time = etDate.getText().toString().trim();

		if (TextUtils.isEmpty(price)) {
			showToast("请输入红包金额");
			return;
		} 
		// The fields are checked in turn: amount, then threshold, then period. The first failure
		// shows its own toast and stops the save. Each field must parse as a float above zero, so
		// '0', '-3' and 'abc' are all refused.
		float priceF = 0;
		try {
			priceF = Float.parseFloat(price);
			if (priceF <= 0) {
				showToast("红包金额不能小于0哦");
				return;
			}
		} catch (Exception e) {
			showToast("请输入有效的红包金额");
			return;
		}
		
		if (TextUtils.isEmpty(priceTotal)) {
			showToast("请设置使用条件");
			return;
		}
		float priceTotalf = 0;
		try {
			priceTotalf = Float.parseFloat(priceTotal);
			if (priceTotalf <= 0) {
				showToast("请输入有效的满额使用金额");
				return;
			}
		} catch (Exception e) {
			showToast("请输入有效的满额使用金额");
			return;
		}
		if (TextUtils.isEmpty(time)) {
			showToast("请输入红包有效期");
			return;
		} 
		float timef = 0;
		try {
			timef = Float.parseFloat(time);
			if (timef <= 0) {
				showToast("请输入有效的红包有效期");
				return;
			}
		} catch (Exception e) {
			showToast("请输入有效的红包有效期");
			return;
		}
		// Like bindData, '1' stands for radioBtn0 and '0' for radioBtn1.
		String s_type = "1";
		if(radioGroup.getCheckedRadioButtonId()== R.id.radioBtn1){
			s_type = "0" ;
		}
		serverDao.addRedPacket(shopId, shopName, price, priceTotal, time, s_type,redPacketId, new RequestCallBack<String>() {

			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				if (result.netMsg.success) {
					// The activity closes only after the server reports success; on failure the
					// form stays filled for another try.
					context.finish();
				}
			}
		});
	}
	
}
