/*
 * A withdrawal form for a shop. It shows the balance and platform fee from the ShopMoney extra and
 * prefills the account fields from bank info fetched with getShopBankInfo. A radio group chooses
 * between two sets of stored account details. The money field holds the parsed balance and is
 * shared by the balance text and the amount watcher that enables or disables submit. submit checks
 * that each field is non-empty and sends requestCheckOut, and it closes the screen on success.
 */
package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ColorUtils;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.ShopBank;
import com.torvero.oneshow.bean.ShopMoney;

public class G10_ShopCheckOutActivity extends BaseNormalBackActivity
{

	/**
	 * Shows the balance and fee line built in bindViews.
	 */
	private TextView tvCheckOutSx;
	private EditText etBankAcount;
	private EditText etBankAcountName;
	private EditText etMoney;
	private RadioGroup radioGroup;
	private RadioButton radioBtn0;
	private RadioButton radioBtn1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g10_shop_check_out_activity);
		shopId = getIntent().getStringExtra(SHOP_ID);
		// A missing SHOP_MONEY extra leaves shopMoney null; then no balance line is set and money
		// stays 0.
		shopMoney = (ShopMoney) getIntent().getSerializableExtra(SHOP_MONEY);
		bindViews();
		getData();
	}

	/**
	 * Last fetched bank info, kept so a radio change can refill the fields without another
	 * request.
	 */
	private ShopBank bank;

	private void bindViews()
	{
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Before bank info arrives, bank is null and bindData does nothing.
				bindData(bank);

			}
		});
		radioBtn0 = (RadioButton) findViewById(R.id.radioBtn0);
		radioBtn1 = (RadioButton) findViewById(R.id.radioBtn1);
		etBankAcount = (EditText) findViewById(R.id.etBankAcount);
		etBankAcountName = (EditText) findViewById(R.id.etBankAcountName);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		tvCheckOutSx = (TextView) findViewById(R.id.tvCheckOutSx);
		if (shopMoney != null)
		{
			String tx = "0%";
			try
			{
				// For example, a txrate of "0.5" gives 100 - 50.0, so "50.0%"; a parse failure
				// keeps "0%".
				tx = 100 - Float.parseFloat(shopMoney.txrate) * 100 + "%";
			}
			catch (Exception e)
			{
			}
			if (tx != null)
			{
				tx = ColorUtils.addHtmlTag(tx, "#FF0000");
			}
			try
			{
				// A balance of 0 or less disables submit at once; a parse failure leaves money at
				// 0 and the button as it was.
				money = Float.parseFloat(shopMoney.zhanghu);
				if (money <= 0)
				{
					btnSubmit.setEnabled(false);
				}
			}
			catch (Exception e)
			{
			}
			// Html.fromHtml is needed so the color tag added to the fee text is rendered.
			tvCheckOutSx.setText(Html.fromHtml("您的账户余额" + money + "元，平台手续费"
					+ tx));
		}
		etMoney = (EditText) findViewById(R.id.etMoney);
		etMoney.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// When money is 0 or less the button is not changed here. Otherwise an amount
					// above the balance disables it: with a balance of 50, typing 60 disables and
					// 30 enables. Empty or non-numeric text also disables it through the catch.
					if (money > 0)
					{
						float mMoney = Float.parseFloat(s.toString());
						if (mMoney > money)
						{
							btnSubmit.setEnabled(false);
						}
						else
						{
							btnSubmit.setEnabled(true);
						}
					}
				}
				catch (Exception e)
				{
					btnSubmit.setEnabled(false);
				}
			}
		});
	}

	private Button btnSubmit;

	private void submit()
	{
		// Type 1 is sent unless radioBtn1 is checked, which sends 2.
		int type = 1;
		if (radioBtn1.isChecked())
		{
			type = 2;
		}
		String acount = etBankAcount.getText().toString();
		if (TextUtils.isEmpty(acount))
		{
			showToast("请输入账号信息");
			return;
		}
		String acountName = etBankAcountName.getText().toString();
		if (TextUtils.isEmpty(acountName))
		{
			showToast("请输入账户姓名");
			return;
		}
		// The amount is sent as the typed text; only emptiness is checked here.
		String moneyRequest = etMoney.getText().toString();
		if (TextUtils.isEmpty(moneyRequest))
		{
			showToast("请输入提现金额");
			return;
		}
		serverDao.requestCheckOut(this.shopId, type, acount, acountName,
				moneyRequest, new RequestCallBack<String>()
				{

					@Override
					public void start()
					{
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<String> result)
					{
						cancelProgressDialog();
						if (result.netMsg.success)
						{
							// The screen closes only after a successful response; on failure the
							// form stays filled for another try.
							context.finish();
						}
					}
				});
	}

	private String shopId;

	/**
	 * Balance parsed from shopMoney.zhanghu; it is 0 until parsing succeeds.
	 */
	private float money;

	private void getData()
	{
		serverDao.getShopBankInfo(shopId, new RequestCallBack<ShopBank>()
		{

			@Override
			public void start()
			{
				showProgressDialog();

			}

			@Override
			public void finish(NetResponse<ShopBank> result)
			{
				cancelProgressDialog();
				if (result.netMsg.success)
				{
					bindData(result.content);
				}
			}
		});
	}

	private void bindData(ShopBank bank)
	{
		if (bank != null)
		{
			this.bank = bank;
			// radioBtn0 selects the ali_bank fields and any other choice the wx_bank fields.
			if (radioBtn0.isChecked())
			{
				etBankAcount.setText(bank.ali_bank);
				etBankAcountName.setText(bank.ali_bank_name);
			}
			else
			{
				etBankAcount.setText(bank.wx_bank);
				etBankAcountName.setText(bank.wx_bank_name);
			}

		}
	}

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String SHOP_ID = "shop_id";
	public static final String SHOP_MONEY = "shop_money";
	private ShopMoney shopMoney;
}
