/*
 * Receives WeChat requests and responses and passes each to the inherited callback handling; the
 * error code adds no further handling.
 */
package com.torvero.oneshow.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);

		switch (resp.errCode) {
		default:
			break;
		}

	}

	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
	}

}
