/*
 * Entry screen for signing in or registering. If a cached user with a non-empty uname exists, it
 * goes straight to TabMainActivity. Otherwise it offers phone login, phone registration and
 * third-party logins through UMengUtils, with the extra options in a slide-up panel
 * (layoutOtherBtns over the layoutOther backdrop). A completed authorization hands uid and unionid
 * to loginOther, which calls serverDao.loginOther. A successful reply goes to onLoginSuccess,
 * which sends users without a uname to A3_AddUserInfoActivity and the rest to the main tabs.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.UMengUtils;

/**
 * 注册页面
 * 
 */
public class A1_LauncherRegActivity extends BaseActivity {
	private View layoutOther;
	private View layoutOtherBtns;
	/**
	 * Platform of the last completed authorization, forwarded to A3_AddUserInfoActivity when the
	 * profile must be filled in.
	 */
	private SHARE_MEDIA media;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_launcher_reg_activity);
		UserInfo userInfo = serverDao.getCacheUserInfo();
		// finish does not return from onCreate, so the views below are still set up before this
		// instance closes.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.uname)){
			startActivity(new Intent(context, TabMainActivity.class));
			finish();
		}
		layoutOtherBtns = findViewById(R.id.layout_reg_other_btns);
		layoutOther = findViewById(R.id.layout_reg_other);
		// Tapping the backdrop slides the panel away, as back does.
		layoutOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadAnimation(layoutOtherBtns, false);
			}
		});
		UMengUtils.initPlatforms(this);

	}

	/**
	 * Public and taking a View so it can serve as the buttons' onClick handler. Ids not listed
	 * fall through to default and are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg_login:// 登录
			startActivity(new Intent(this, A2_LoginActivity.class));
			break;
		case R.id.btn_reg_other:
			// The backdrop is made visible before the buttons slide in, so they appear over it.
			layoutOther.setVisibility(View.VISIBLE);
			loadAnimation(layoutOtherBtns, true);
			break;
		case R.id.btn_reg_wx:
			UMengUtils.login(context, SHARE_MEDIA.WEIXIN, loginListener);
			break;
		case R.id.btn_reg_other_0:
			startActivity(new Intent(this, A3_RegByPhoneActivity.class));
			break;
		case R.id.btn_reg_other_1:
			UMengUtils.login(context, SHARE_MEDIA.SINA, loginListener);
			break;
		case R.id.btn_reg_other_2:
			UMengUtils.login(context, SHARE_MEDIA.QQ, loginListener);
			break;
		case R.id.btn_reg_other_3:
			UMengUtils.login(context, SHARE_MEDIA.RENREN, loginListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the button panel in when show is true and out when it is false. The buttons stay
	 * visible while either animation runs. The final visibility of both the panel and the backdrop
	 * is set only when the animation ends.
	 */
	private void loadAnimation(View view,final boolean show) {
		Animation anim=null;
		if (!show) {
			anim=AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_bottom);
		}else{
			anim=AnimationUtils.loadAnimation(context,R.anim.bottom_int);
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				layoutOtherBtns.setVisibility(View.VISIBLE);  
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (show) {
					layoutOther.setVisibility(View.VISIBLE);
					layoutOtherBtns.setVisibility(View.VISIBLE);  
				}else{
					layoutOtherBtns.setVisibility(View.GONE);  
					layoutOther.setVisibility(View.GONE);
				}
				// Detaches the finished animation from the panel once its final visibility is set.
				layoutOtherBtns.clearAnimation();
			}
		});
		layoutOtherBtns.startAnimation(anim);
	}
	
	@Override
	public void onBackPressed() {
		// While the panel is open, back closes it with the slide-out instead of leaving the
		// screen.
		if (layoutOther.getVisibility() == View.VISIBLE) {
			loadAnimation(layoutOtherBtns, false);
		}else{
			super.onBackPressed();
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
			// Stored before the server call so that onLoginSuccess can pass the platform on.
			A1_LauncherRegActivity.this.media=platform;
			LogOut.d("onComplete", "授权成功");
			// If values is null, no server login is attempted and the user sees nothing further.
			if (values != null) {
				String uid = values.getString("uid");
				String unionid= values.getString("unionid");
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
				A1_LauncherRegActivity.this.showProgressDialog();
			}

			@Override
			public void finish(NetResponse<UserInfo> result) {
				A1_LauncherRegActivity.this.cancelProgressDialog();
				UserInfo user = result.content;
				// On failure or empty content, the dialog is closed and nothing else happens.
				if (result.netMsg.success) {
					if (user != null) {
						A1_LauncherRegActivity.this.onLoginSuccess(user);
					}
				}
			}
		});
	}
	
	private void onLoginSuccess(UserInfo user){
		// An empty uname means the account has no profile yet, so the user is sent to fill one in,
		// together with the platform they authorized with.
		if (TextUtils.isEmpty(user.uname)) {
			Intent intent=new Intent(context,A3_AddUserInfoActivity.class);
			intent.putExtra("user_info", user);
			intent.putExtra("media", media);
			startActivity(intent);
		}else{
			Intent intent=new Intent(context,TabMainActivity.class);
			startActivity(intent);
			clearAllActivitys();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the UMeng single sign-on flow receives the result of the platform's login
		// screen.
		UMengUtils.onSSOActivityResult(requestCode, resultCode, data);
	}

}
