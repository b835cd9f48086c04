/*
 * Registers an account by phone number, SMS code and password. The SMS button calls sendSms with
 * argument 1 and starts the countdown on success. reg validates the fields and the agreement
 * checkbox, then calls regByPhone. It keeps the returned UserInfo and completes the button. The
 * success listener then passes that user to A3_AddUserInfoActivity and closes this screen.
 */
package com.torvero.oneshow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.SmsButtonUtil;
import com.heiyue.util.EditTextCheckUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.ui.pub.WebViewActivity;

@SuppressLint("HandlerLeak")
public class A3_RegByPhoneActivity extends BaseNormalBackActivity {

	private EditText etPhone;
	private EditText etSmsCode;
	private CheckBox cbXy;
	private EditText etPassword;
	private CircularProgressButton btnSmsCode;
	private CircularProgressButton btnRge;
	/**
	 * Wraps btnSmsCode. Its countdown starts only after sendSms succeeds.
	 */
	private SmsButtonUtil smsButtonUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a3_reg_by_phone_activity);
		  btnSmsCode = (CircularProgressButton) this.findViewById(R.id.btnSms);  
          btnSmsCode.setIndeterminateProgressMode(true); // turn on indeterminate progress  
          btnRge = (CircularProgressButton) this.findViewById(R.id.btnReg);  
          btnRge.setIndeterminateProgressMode(true); // turn on indeterminate progress  
          btnRge.setOnSuccessProgressListener(new CircularProgressButton.OnSuccessListener() {
			
			@Override
			public void onSuccess() {

				// user was filled in by reg's callback, and the success listener only runs after
				// that callback got a non-null user.
				Intent intent = new Intent(context,A3_AddUserInfoActivity.class);
				intent.putExtra(A3_AddUserInfoActivity.USER,user);
				startActivity(intent);
				A3_RegByPhoneActivity.this.finish();
			}
		});
		smsButtonUtil =  new SmsButtonUtil(btnSmsCode);
		etPhone = (EditText) this.findViewById(R.id.etPhone);
		etSmsCode = (EditText) this.findViewById(R.id.etSmsCode);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		cbXy = (CheckBox) this.findViewById(R.id.cbXy);
	}

	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		// Opens the user agreement in WebViewActivity, passing the page title and URL as extras.
		case R.id.tvXy:
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", getResources().getString(R.string.xy_title));
			intent.putExtra("load_url", "http://api.sample-host.example/index.php?app=mobile&mod=User&act=userComment");
			startActivity(intent);
			break;
		case R.id.btnReg:
			reg();
			break;

		case R.id.btnSms:
			getSmsCode();
			break;

		default:
			break;
		}
	}
	
	private UserInfo user;

	private void reg() {
		// The checks are chained with &&, so the later fields are not checked once one fails.
		if (EditTextCheckUtil.isPhoneValid(etPhone)
				&& !EditTextCheckUtil.isEmpty(etSmsCode)
				&&EditTextCheckUtil.isPasswordValidate(etPassword)){
			
			// The agreement is checked only after the fields pass. If it is unticked, a toast is
			// shown and no request is sent.
			if (!cbXy.isChecked()) {
				showToast("请先同意用户协议");
				return;
			}
				
			serverDao.regByPhone(etPhone.getText().toString(),  etSmsCode.getText().toString(),
					etPassword.getText().toString(),  new RequestCallBack<UserInfo>() {
						
						@Override
						public void start() {
							btnRge.setProgress(50);  
						}
						
						@Override
						public void finish(NetResponse<UserInfo> result) {
							// user is assigned even on failure. The button completes only when the
							// server reports success and the content is non-null.
							user = result.content;
							if(result.netMsg.success&&user!=null){
								btnRge.setProgress(100);  
							}else{
								btnRge.setProgress(0);  
							}
						}
					});
		}
	}
	
	
	
	private void getSmsCode(){
		if (EditTextCheckUtil.isPhoneValid(etPhone)) {
			
			// The second argument is 1 here and 2 on the password reset screen.
			serverDao.sendSms(etPhone.getText().toString(), 1, new RequestCallBack<String>() {
				
				@Override
				public void start() {
					showProgressDialog();
				}
				
				@Override
				public void finish(NetResponse<String> result) {
					// The dialog closes in both cases, and without a countdown the user can
					// request again at once.
					cancelProgressDialog();
					if (result.netMsg.success) {
						smsButtonUtil.startCountDown();
					}
				}
			});
		}
	}

}
