// Stand-in for the WeChat SDK's API interface (com.tencent.mm.sdk.openapi.IWXAPI): the old
// com.tencent.mm.sdk package is served by no registry.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Registers the app id with WeChat; false when WeChat is not there. */
	boolean registerApp(String appId);

	/** API level of the installed WeChat; 0 when WeChat is not installed. */
	int getWXAppSupportAPI();

	/** Sends a request (e.g. a PayReq) to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Reads a request or response WeChat put into the intent; false when it holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
