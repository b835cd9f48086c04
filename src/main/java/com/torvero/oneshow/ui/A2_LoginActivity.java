/*
 * Phone-and-password login screen that offers the same third-party options as the launcher screen.
 * A login click arms the CircularProgressButton's success listener, then login validates both
 * fields and calls serverDao.login. The reply sets the button to 100 when a user arrives and back
 * to 0 otherwise, and the button reports success through the armed listener, which hands the
 * stored user to onLoginSuccess. Third-party authorizations reach the same onLoginSuccess through
 * loginListener and loginOther. A user without a uname is sent to A3_AddUserInfoActivity for a
 * result; RESULT_OK from that screen opens TabMainActivity and closes this one.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.EditTextCheckUtil;
import com.heiyue.util.LogOut;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.UMengUtils;

/**
 * 登录页面
 * 
 */
public class A2_LoginActivity extends BaseNormalBackActivity {
	/**
	 * Request code for A3_AddUserInfoActivity, matched again in onActivityResult.
	 */
	public static final int REQUEST_ADD_USERINFO=1;
	private CircularProgressButton btnLogin;
	/**
	 * User from the last successful password login, read later by the button's success listener.
	 */
	private UserInfo user;
	private Context context;
	/**
	 * Platform of the last third-party authorization. It is reset to null on a password login so
	 * that no stale platform is sent along.
	 */
	private SHARE_MEDIA media;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a2_login_activity);
		btnLogin = (CircularProgressButton) findViewById(R.id.btnLogin);
		context=this;
		UMengUtils.initPlatforms(this);
	}
	

	private void login(){
		EditText etPhone = (EditText) findViewById(R.id.etPhone);
		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		boolean valid = EditTextCheckUtil.isPhoneValid(etPhone);
		// If either field fails its check, no request is sent and the button's progress is left as
		// it was.
		if (valid && EditTextCheckUtil.isPasswordValidate(etPassword)) {
			serverDao.login(etPhone.getText().toString(), etPassword.getText().toString(), new RequestCallBack<UserInfo>() {

				@Override
				public void start() {
					// 50 puts the button into its in-progress state; with indeterminate mode on,
					// it spins.
					btnLogin.setProgress(50);
				}

				@Override
				public void finish(NetResponse<UserInfo> result) {
					UserInfo u = result.content;
					if (result.netMsg.success) {
						if (u != null) {
							user = u;
							// Setting 100 is what lets the button report success; user must be
							// assigned first, because the listener reads it.
							btnLogin.setProgress(100);
						}else{
							btnLogin.setProgress(0);
						}
					}else{
						btnLogin.setProgress(0);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		// Resetting to 0 means that returning to this screen shows a plain button rather than the
		// success or spinning state.
		btnLogin.setProgress(0);// 重置按钮状态
		super.onPause();
	}
	private void onLoginSuccess(UserInfo user){
		if (TextUtils.isEmpty(user.uname)) {
			Intent intent=new Intent(context,A3_AddUserInfoActivity.class);
			intent.putExtra("user_info", user);
			intent.putExtra("media", media);
			// Started for a result, unlike the launcher screen, so that completing the profile can
			// finish this screen.
			startActivityForResult(intent, REQUEST_ADD_USERINFO);
		}else{
			Intent intent=new Intent(context,TabMainActivity.class);
			startActivity(intent);
			clearAllActivitys();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMengUtils.onSSOActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for REQUEST_ADD_USERINFO moves on; any other result leaves this screen
		// open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_USERINFO:
				Intent intent=new Intent(context,TabMainActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvForgetPassword:
			startActivity(new Intent(this, A4_ForgetPaswordActivity.class));
			break;
		case R.id.btnLogin:
			btnLogin.setIndeterminateProgressMode(true);// turn progress on
			// The listener is set before login() so that it is in place whenever the reply sets
			// progress to 100.
			btnLogin.setOnSuccessProgressListener(new CircularProgressButton.OnSuccessListener() {
				
				@Override
				public void onSuccess() {
					if (user != null) {
						onLoginSuccess(user);
					}
				}
			});
			login();
			// Clears any platform left from an earlier third-party authorization, so a password
			// login passes none to A3_AddUserInfoActivity.
			media=null;
			break;
		case R.id.tvLoginWX:
			UMengUtils.login(context, SHARE_MEDIA.WEIXIN, loginListener);
			break;
		case R.id.tvLoginQQ:
			UMengUtils.login(context, SHARE_MEDIA.QQ, loginListener);
			break;
		case R.id.tvLoginSina:
			UMengUtils.login(context, SHARE_MEDIA.SINA, loginListener);
			break;
		case R.id.tvLoginRenren:
			UMengUtils.login(context, SHARE_MEDIA.RENREN, loginListener);
			break;
		default:
			break;
		}
	}
	
	private SocializeListeners.UMAuthListener loginListener = new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA media) {

		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA media) {

		}

		@Override
		public void onComplete(Bundle values, SHARE_MEDIA platform) {
			A2_LoginActivity.this.media=platform;
			LogOut.d("onComplete", "授权成功");
			// If values is null, no server login is attempted.
			if (values != null) {
				String uid = values.getString("uid");
				String unionid= values.getString("unionid");
				LogOut.d("uid", uid);
				loginOther(uid,unionid);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA media) {

		}
	};
	 

	private void loginOther(String uid,String unionid) {
		serverDao.loginOther(uid, unionid, new RequestCallBack<UserInfo>() {

			@Override
			public void start() {
				A2_LoginActivity.this.showProgressDialog();
			}

			@Override
			public void finish(NetResponse<UserInfo> result) {
				A2_LoginActivity.this.cancelProgressDialog();
				UserInfo user = result.content;
				// On failure or empty content, only the dialog is closed.
				if (result.netMsg.success) {
					if (user != null) {
						A2_LoginActivity.this.onLoginSuccess(user);
					}
				}
			}
		});
	}
}
