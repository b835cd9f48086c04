package com.torvero.yst.asyncHttp;

/**
 * 请求参数(含文件上传): 直接使用 loopj android-async-http 的 RequestParams
 * (put(String, String), put(String, File), toString()).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}
}
