/*
 * Last step of a password reset. It takes the phone and SMS code from the intent extras and asks
 * for the new password twice. When the password is valid and both entries match, setNewPassword is
 * called. On success the button's listener returns RESULT_OK, which also closes the previous
 * screen.
 */
package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.EditTextCheckUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class A4_SetNewPasswordActivity extends BaseNormalBackActivity {
	/**
	 * Extra keys that A4_ForgetPaswordActivity fills with the verified phone and SMS code.
	 */
	public static final String PHONE ="phone" ;
	public static final String SMS_CODE ="smsCode" ;
	private CircularProgressButton btnOk;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private String phone;
	private String smsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a4_set_new_password_activity);
		phone = this.getIntent().getStringExtra(PHONE);
		smsCode = this.getIntent().getStringExtra(SMS_CODE);
		
		btnOk = (CircularProgressButton) this.findViewById(R.id.btnOk);
		btnOk.setIndeterminateProgressMode(true); // turn on indeterminate progress
		
		btnOk.setOnSuccessProgressListener(new CircularProgressButton.OnSuccessListener() {
			
			@Override
			public void onSuccess() {
				// RESULT_OK tells A4_ForgetPaswordActivity to finish as well.
				setResult(RESULT_OK);
				context.finish();
			}
		});
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		etPasswordAgain = (EditText) this.findViewById(R.id.etPasswordAgain);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnOk:
			ok();
			break;

		default:
			break;
		}
	}

	private void ok() {
		if (EditTextCheckUtil.isPasswordValidate(etPassword)) {
			// Differing entries put an error on the second field and send nothing. Entries that
			// fail isPasswordValidate never reach this comparison.
			if (!etPassword.getText().toString()
					.equals(etPasswordAgain.getText().toString())) {
				etPasswordAgain.setError(getResources().getString(
						R.string.password_again_no_same));
			} else {

				serverDao.setNewPassword(phone, smsCode, etPassword.getText().toString(),new RequestCallBack<String>() {
							
							@Override
							public void start() {
								btnOk.setProgress(50);  
							}
							
							@Override
							public void finish(NetResponse<String> result) {
								// Progress 100 fires the success listener, and 0 resets the button
								// so the user can retry.
								if(result.netMsg.success){
									btnOk.setProgress(100);
								}else{
									btnOk.setProgress(0);  
								}
							}
						});
			}
		}

	}

}
