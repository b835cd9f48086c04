/*
 * Changes the account password. The title bar gets Cancel, which just closes the screen, and Save,
 * which validates the three fields and then calls serverDao.modifyPassword. The request callback
 * shows and hides a progress dialog and closes the screen only when the server reports success.
 */
package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;

public class G1_ModifyPasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g1_modify_password_activity);
		// 初始化顶部菜单
		rightBtnText.setText("保存");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		leftBtnText.setText("取消");
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void save() {
		// No view references are kept, so each save reads the fields fresh from the layout.
		String passwordOld = ((TextView) findViewById(R.id.etPasswordOld)).getText().toString();
		String passwordNew = ((TextView) findViewById(R.id.etPasswordNew)).getText().toString();
		String passwordRepeat = ((TextView) findViewById(R.id.etPasswordRepeat)).getText().toString();

		// Checks run in order and stop at the first failure with a toast: old password empty, then
		// new password empty, then new and repeated passwords not equal.
		if(TextUtils.isEmpty(passwordOld))
			showToast("请输入原密码");
		else if(TextUtils.isEmpty(passwordNew) || TextUtils.isEmpty(passwordOld))
			showToast("请输入新密码");
		else if(!passwordNew.equals(passwordRepeat)){
			showToast("两次密码输入不一致");
		}else{
			serverDao.modifyPassword(passwordOld, passwordNew, new RequestCallBack<String>() {
				@Override
				public void start() {
					showProgressDialog();
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelProgressDialog();
					// On failure the screen stays open with the entered values.
					if (result.netMsg.success) {
						G1_ModifyPasswordActivity.this.context.finish();
					}
				}
			});
		}
	}

}
