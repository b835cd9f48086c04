package com.torvero.yst.asyncHttp;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.torvero.yst.utils.HttpJsonUtils;

/**
 * SDK 的异步HTTP客户端: 直接使用 loopj android-async-http 的实现
 * (post(url, RequestParams, AsyncHttpResponseHandler) 等). 地址与 HttpJsonUtils 一样改向(oneshow.yst.base).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}

	@Override
	public RequestHandle post(Context context, String url, com.loopj.android.http.RequestParams params, ResponseHandlerInterface responseHandler) {
		return super.post(context, HttpJsonUtils.mapFixedHost(url), params, responseHandler);
	}
}
