/*
 * First step of a password reset. It sends an SMS code with sendSms argument 2 and checks the
 * phone and code with forgetPasswordNext. When that succeeds, the button's success listener opens
 * A4_SetNewPasswordActivity for a result, passing the phone and code. When that screen returns
 * RESULT_OK, this one closes too.
 */
package com.torvero.oneshow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.SmsButtonUtil;
import com.heiyue.util.EditTextCheckUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

@SuppressLint("HandlerLeak")
public class A4_ForgetPaswordActivity extends BaseNormalBackActivity {

	private EditText etPhone;
	private EditText etSmsCode;
	private CircularProgressButton btnSmsCode;
	private CircularProgressButton btnNext;
	private SmsButtonUtil smsButtonUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a4_forget_password_activity);
		  btnSmsCode = (CircularProgressButton) this.findViewById(R.id.btnSms);  
          btnSmsCode.setIndeterminateProgressMode(true); // turn on indeterminate progress  
          btnNext = (CircularProgressButton) this.findViewById(R.id.btnNext);  
          btnNext.setIndeterminateProgressMode(true); // turn on indeterminate progress  
          btnNext.setOnSuccessProgressListener(new CircularProgressButton.OnSuccessListener() {
			
			@Override
			public void onSuccess() {

				Intent intent = new Intent(context,A4_SetNewPasswordActivity.class);
				intent.putExtra(A4_SetNewPasswordActivity.PHONE, etPhone.getText().toString());
				intent.putExtra(A4_SetNewPasswordActivity.SMS_CODE, etSmsCode.getText().toString());
				// onActivityResult looks only at the result code, not at this request code 1.
				startActivityForResult(intent, 1);
				
			}
		});
		smsButtonUtil =  new SmsButtonUtil(btnSmsCode);
		etPhone = (EditText) this.findViewById(R.id.etPhone);
		etSmsCode = (EditText) this.findViewById(R.id.etSmsCode);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSms:
			getSmsCode();
			break;
		case R.id.btnNext:
			next();
			break;

		default:
			break;
		}
	}
	

	private void next() {
		// The code is only checked for being non-empty here, and the server call verifies it
		// against the phone.
		if (EditTextCheckUtil.isPhoneValid(etPhone)
				&& !EditTextCheckUtil.isEmpty(etSmsCode)) {
			
			serverDao.forgetPasswordNext(etPhone.getText().toString(),  etSmsCode.getText().toString(), new RequestCallBack<String>() {
					
					@Override
					public void start() {
						btnNext.setProgress(50);  
					}
					
					@Override
					public void finish(NetResponse<String> result) {
						// Progress 100 fires the success listener, and 0 resets the button for
						// another try.
						if(result.netMsg.success){
							btnNext.setProgress(100);
						}else{
							btnNext.setProgress(0);  
						}
					}
				});
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back or cancel from the next screen leaves this one open with its fields intact.
		if (resultCode == RESULT_OK) {
			this.finish();
		}
	}
	
	private void getSmsCode(){
		if (EditTextCheckUtil.isPhoneValid(etPhone)) {
			
			serverDao.sendSms(etPhone.getText().toString(), 2, new RequestCallBack<String>() {
				
				@Override
				public void start() {
					showProgressDialog();
				}
				
				@Override
				public void finish(NetResponse<String> result) {
					cancelProgressDialog();
					// The countdown starts only after the SMS is sent, and on failure the button
					// stays usable.
					if (result.netMsg.success) {
						smsButtonUtil.startCountDown();
					}
				}
			});
		}
	}

}
