package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.heiyue.util.SystemAction;
import com.heiyue.zxing.ZXingReadFragement;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class ScanQrcodeActivity extends BaseNormalBackActivity implements ZXingReadFragement.ScanCallBack
		{
	public static final String CODE="code";
	public static final String CLAZZ_NAME="intent_class_name";
	private String className;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qrcode_activity);
		className = getIntent().getStringExtra(CLAZZ_NAME);
	}
	@Override
	public void findCode(String code) {
		try{
			// The caller-chosen target takes priority over all prefix matching.
			if(className!=null){
				Intent intent=new Intent();
				intent.setClassName(context, className);
				intent.putExtra(CODE, code);
				startActivity(intent);
				finish();
				return;
			}
			// The length check requires an id after the prefix; a bare prefix falls through to the
			// generic http branch and opens the browser.
			if(code.startsWith("http://app.example/?wx_id=")&&code.length()>"http://app.example/?wx_id=".length()){
				String uid = code.substring("http://app.example/?wx_id=".length());
				Intent intent=new Intent(context, F3_UserCenterActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}else if(code.startsWith("http://app.example/?shop_id=")&&code.length()>"http://app.example/?shop_id=".length()){
				String uid = code.substring("http://app.example/?shop_id=".length());
				Intent intent=new Intent(context, F4_ShopZoneActivity.class);
				intent.putExtra("shop_id", uid);
				startActivity(intent);
			}
			else if(code.startsWith("http://")||code.startsWith("https://"))
				SystemAction.openInternetExplorer(context, code, "");
			else if(code.startsWith("www.")){
				String url="http://"+code;
				SystemAction.openInternetExplorer(context, url, "");
			}else{
				showToast(code);
			}
			// An exception anywhere in the routing skips this finish and leaves the scanner open.
			finish();
		}catch(Exception e){
		}
	}

}
