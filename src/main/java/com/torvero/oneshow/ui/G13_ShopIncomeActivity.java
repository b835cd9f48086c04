/*
 * Shows a shop's total income and lets the user filter it by an optional start date, end date and
 * type. Picking dates or a radio button only updates the startTime, endTime and type fields. The
 * request goes to the server once in onCreate, with every filter still null, and again each time
 * submit is pressed. A successful result string is shown with a "￥" prefix.
 */
package com.torvero.oneshow.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

import java.util.Calendar;
import java.util.Locale;

/***
 * 店铺账户收入
 */
public class G13_ShopIncomeActivity extends BaseNormalBackActivity {
	
	public static final String SHOP_ID = "shop_id";
	
	private String shopId;
	/**
	 * Each filter stays null until the user chooses one and is passed to getShopTotal as-is, null
	 * included.
	 */
	private String startTime, endTime, type;
	
	private TextView tvAllComin, tvTimeMsg;
	private TextView tvStartTime, tvEndTime;
	private RadioGroup radioGroup;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g13_shop_income_activity);
		
		shopId = getIntent().getStringExtra(SHOP_ID);
		
		bindViews();
		
		// The first query runs before the user picks anything, so all three filters are null.
		getData();
		
	}
	
	private void bindViews() {
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the shared date dialog which field the picked date belongs to.
				isStart = true;
				showDatePicker();
			}
		});
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isStart = false;
				showDatePicker();
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radioBtn0 clears the type to null, and the other two buttons set it to "1" or
				// "2". Any other id leaves type unchanged.
				switch (checkedId) {
				case R.id.radioBtn0:
					type = null;
					break;
				case R.id.radioBtn1:
					type = "1";
					break;
				case R.id.radioBtn2:
					type = "2";
					break;
				}
			}
		});
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		tvTimeMsg = (TextView) findViewById(R.id.tvTimeMsg);
		tvAllComin = (TextView) findViewById(R.id.tvAllComin);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		
	}
	
	/**
	 * Set by the start and end labels just before the dialog opens, and read in onDateSet.
	 */
	private boolean isStart;
	private DatePickerDialog datePickerDialog;
	
	private void showDatePicker() {
		// The dialog is built once, on first open, and seeded with the current date. Later opens
		// for either start or end reuse the same instance.
		if(datePickerDialog == null) {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The month from the picker is 0-based, so 1 is added, and nothing is
					// zero-padded. A month index of 2 with day 5 gives "<year>-3-5".
					String date = new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
					if(isStart) {
						startTime = date;
						tvStartTime.setText("开始日期：" + date);
					} else {
						endTime = date;
						tvEndTime.setText("截至日期：" + date);
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		}
		datePickerDialog.show();
	}

	private void getData() {
		serverDao.getShopTotal(shopId, startTime, endTime, type, new RequestCallBack<String>() {
			@Override
			public void start() {
				showProgressDialog();
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				// On failure the previous total stays on screen.
				if(result.netMsg.success) {
					bindData(result.content);
				}
			}
		});
	}

	private void bindData(String code) {
		tvAllComin.setText("￥" + code);
	}
	
	
}
