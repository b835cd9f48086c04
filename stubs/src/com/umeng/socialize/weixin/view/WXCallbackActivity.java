// Stand-in for the UMeng social SDK's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity):
// no registry serves it. WeChat starts the app's wxapi.WXEntryActivity (a subclass) to hand back a
// request or response. WeChat is not on this device (see com.tencent.mm.sdk.openapi.WXAPIFactory),
// so the intent never carries one: the screen hands the intent to the WeChat API and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		finish();
	}
}
