package com.torvero.android.yst.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.users.ActivitySericeUsers;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;

/**
 * 客服模块页面的基类：资源按名称查找，initViews() 设置标题栏（yst_comm_title、yst_btn_back），
 * onClick 处理返回键。子类在 setContentView 之后调用 initViews()。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		YoukeApi.getInstance(this).onResume();
	}

	@Override
	public void onPause() {
		YoukeApi.getInstance(this).onPause();
		super.onPause();
	}

	/** 标题栏 */
	protected void initViews() {
		TextView yst_comm_title = (TextView) findViewById(getId("yst_comm_title"));
		if (yst_comm_title != null) {
			yst_comm_title.setText(getTitle());
		}
		View yst_btn_back = findViewById(getId("yst_btn_back"));
		if (yst_btn_back != null) {
			yst_btn_back.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("yst_btn_back")) {
			finish();
		}
	}

	/** 打开客服列表 */
	protected void openServiceUser() {
		startActivity(new Intent(this, ActivitySericeUsers.class));
	}

	protected int getId(String name) {
		return ResUtils.getId(getApplicationContext(), name);
	}

	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected void showMsg(String msg) {
		ToastUtils.show(this, msg);
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(String msg) {
		Lg.error(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}
}
