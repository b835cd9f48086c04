/*
 * Lets a shop set up or edit its flash-sale discount. On creation it reads the shop id and name
 * from the launching Intent, wires the views, then asks the server for any existing activity and
 * fills the form from it. Start and end times come from 24-hour time pickers that are built on
 * first tap and then reused, and they are written back as zero-padded "HH:mm" text. Saving checks
 * both amounts and both times, maps the radio choice to s_type, and sends the request with the
 * loaded activity id. The screen closes only on a successful reply.
 */
package com.torvero.oneshow.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.FastShoppingInfo;

import java.util.Calendar;
import java.util.Locale;

public class V2_FastShoppingManagerActivity extends	BaseNormalBackActivity {
	
	private String shopId;//商家ID
	private String shopName;//商家名称
	
	private EditText etName;//活动名称
	private EditText etDesc;//活动描述
	private EditText etPriceMan;//消费条件
	private EditText etPriceMinus;//优惠金额
	private TextView tvStartTime;//开始时间
	private TextView tvEndTime;//结束时间
	private RadioGroup radioGroup;
	/**
	 * Last record loaded from the server; it stays null until getFastShoppingInfo succeeds.
	 */
	private FastShoppingInfo data;
	private TimePickerDialog startTimeDialog;//开始时间
	private TimePickerDialog endTimeDialog;//结束时间
	/**
	 * Id of the loaded activity, passed to addFastShopping on save; it stays null when no record
	 * has been loaded.
	 */
	private String fastShoppingId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_fast_shopping_manager);
		// These keys must match the ones putExtra uses in startActivity below.
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// bindViews must run before initData, because bindData writes into the views it looks up.
		bindViews();
		initData();
	}

	public static void startActivity(Context context, String shopId, String shopName) {
		Intent intent = new Intent(context, V2_FastShoppingManagerActivity.class);
		intent.putExtra("shopId", shopId);
		intent.putExtra("shopName", shopName);
		context.startActivity(intent);
	}
	
	private void bindViews() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		etName = (EditText) findViewById(R.id.etName);
		etDesc = (EditText) findViewById(R.id.etDesc);
		etPriceMan = (EditText) findViewById(R.id.etPriceMan);
		etPriceMinus = (EditText) findViewById(R.id.etPriceMinus);
		tvStartTime = (TextView) findViewById(R.id.startTime);
		tvStartTime.setOnClickListener(new View.OnClickListener() {//点击开始时间时显示时间选择框
			
			@Override
			public void onClick(View v) {
				// The dialog is created only on the first tap and shown again on later taps; the
				// first time it opens at 08:00.
				if (startTimeDialog == null) {
					Calendar.getInstance(Locale.getDefault());
					startTimeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {//选择时间的小组件
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Hour and minute are padded to two digits each, so 9 and 5 give
							// "09:05" and 14 and 30 give "14:30".
							StringBuffer sb = new StringBuffer();
							if(hourOfDay < 10){
								sb.append("0").append(hourOfDay);
							}else{
								sb.append(hourOfDay);
							}
							sb.append(":");
							if(minute < 10){
								sb.append("0").append(minute);
							}else{
								sb.append(minute);
							}
							tvStartTime.setText(sb.toString());
						}
					}, 8, 0, true);
				}
				startTimeDialog.show();
				
			}
		});
		tvEndTime = (TextView) findViewById(R.id.endTime);
		//结束时间 显示
		tvEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same lazy creation as the start picker, but this one first opens at 18:00.
				if (endTimeDialog == null) {
					Calendar.getInstance(Locale.getDefault());
					endTimeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							StringBuffer sb = new StringBuffer();
							if(hourOfDay < 10){
								sb.append("0").append(hourOfDay);
							}else{
								sb.append(hourOfDay);
							}
							sb.append(":");
							if(minute < 10){
								sb.append("0").append(minute);
							}else{
								sb.append(minute);
							}
							tvEndTime.setText(sb.toString());
						}
					}, 18, 0, true);
				}
				endTimeDialog.show();
			}
		});
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {//保存
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	private void initData() {
		// If the request fails, the form keeps its empty fields; if it succeeds, the record is
		// stored and then bound.
		serverDao.getFastShoppingInfo(shopId, new RequestCallBack<FastShoppingInfo>() {
			
			@Override
			public void start() {
				
			}
			@Override
			public void finish(NetResponse<FastShoppingInfo> result) {
				if (result.netMsg.success) {
					V2_FastShoppingManagerActivity.this.data = result.content;
					bindData(data);
				}
				
			}
			
		});
	}
	
	/**
	 * A null record leaves the form as it is; s_type "1" checks radioBtn0, and any other value,
	 * null included, checks radioBtn1.
	 */
	private void bindData(FastShoppingInfo data) {
		if (data != null) {
			fastShoppingId = data.r_id;
			etPriceMan.setText(data.max_price);
			etPriceMinus.setText(data.tore_price);
			tvStartTime.setText(data.s_time);
			tvEndTime.setText(data.e_time);
			if ("1".equals(data.s_type)) {
				radioGroup.check(R.id.radioBtn0);
			} else {
				radioGroup.check(R.id.radioBtn1);
			}
		}
	}
	
	/**
	 * The checks run in this order, and the first one that fails shows its toast and returns
	 * without sending anything.
	 */
	private void save() {
		String price = etPriceMan.getText().toString().trim();//消费条件
		String priceMinus = etPriceMinus.getText().toString().trim();//优惠金额
		String startTime = tvStartTime.getText().toString().trim();//开始时间
		String endTime = tvEndTime.getText().toString().trim();//结束时间
		
		if (TextUtils.isEmpty(price)) {//消费条件
			showToast("请输入消费条件金额");
			return;
		}else{
			try {
				// "0" and "-3" are rejected by the <= 0 test, while text such as "abc" throws and
				// lands in the catch with a different toast.
				boolean bool = Float.parseFloat(price) <= 0;
				if(bool){//消费条件金额
					showToast("消费条件金额不能小于0哦");
					return;
				}
			} catch (Exception e) {
				showToast("请输入有效的消费条件金额");
				return;
			}
		}
		
		if (TextUtils.isEmpty(priceMinus)) {//优惠金额
			showToast("请设置优惠金额");
			return;
		}else{
			try {
				boolean bool = Float.parseFloat(priceMinus) <= 0;
				if(bool){
					showToast("请输入有效的优惠金额");
					return;
				}
			} catch (Exception e) {
				showToast("请输入有效的优惠金额");
				return;
			}
		}
		
		// Each time is checked only for being non-empty.
		if (TextUtils.isEmpty(startTime)) {
			showToast("请选择开始时间");
			return;
		}else if (TextUtils.isEmpty(endTime)) {
			showToast("请选择结束时间");
			return;
		}
		
		// This is the inverse of the mapping in bindData: radioBtn1 sends "0", and any other
		// selection sends "1".
		String s_type = "1";
		if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtn1) {
			s_type = "0";
		}
		
		// 添加闪购活动
		serverDao.addFastShopping(shopId, shopName, priceMinus, price, startTime, endTime, s_type, fastShoppingId, new RequestCallBack<String>() {
			
			@Override
			public void start() {
				showProgressDialog();
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				if (result.netMsg.success) {
					// On failure the progress dialog is dismissed and the screen stays open with
					// the entered values.
					V2_FastShoppingManagerActivity.this.context.finish();
				}
			}
			
		});
	}
	
}
