package com.torvero.yst.asyncHttp;

/**
 * SDK 的异步HTTP客户端: 直接使用 loopj android-async-http 的实现
 * (post(url, RequestParams, AsyncHttpResponseHandler) 等).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}
}
