// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): the old
// com.tencent.mm.sdk package is served by no registry.
// A billing/sign-in stand-in: WeChat is not installed on this device, so registering fails, the
// supported API level is 0, nothing can be sent (a payment is never made) and no answer ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NotInstalledWXAPI();
	}

	private static class NotInstalledWXAPI implements IWXAPI {

		private static final String TAG = "WXAPI";

		@Override
		public boolean registerApp(String appId) {
			Log.d(TAG, "WeChat not installed, cannot register " + appId);
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Log.d(TAG, "WeChat not installed, request not sent: " + req);
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}
}
