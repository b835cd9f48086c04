/*
 * Shows one contact passed in the intent extra "data". The post button opens an SMS composer
 * addressed to that contact's number, with invitation text that includes the app name.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.heiyue.bean.PhoneContact;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

//邀请朋友
public class E8_RequestFriendActivity extends BaseNormalBackActivity{
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_post:
				// The smsto: URI sets the recipient, and the sms_body extra prefills the message
				// text in the messaging app.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + data.mbnumber));
				intent.putExtra("sms_body", "一个很不错的应用，推荐一下" + getString(R.string.app_name) + " http://sample-app.example/");
				startActivity(intent);
				break;
			
			}
		}
	};
	private TextView tv_username;
	private TextView tv_phone;
	private TextView tv_title_tip;
	private PhoneContact data;
	

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.e8_request_friend_activity);
		
		// The extra must be a serialized PhoneContact under the key "data". The text fields below
		// and the click listener read its fields directly.
		data = (PhoneContact) getIntent().getSerializableExtra("data");
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_title_tip = (TextView) findViewById(R.id.tv_title_tip);
		
		findViewById(R.id.btn_post).setOnClickListener(listener);
		
		tv_phone.setText("手机号码："+data.mbnumber);
		tv_title_tip.setText(data.contactName+" 还未注册星秀");
		tv_username.setText(data.contactName);
		
		
	};
}
