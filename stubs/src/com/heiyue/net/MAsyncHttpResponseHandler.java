// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.net;

import com.heiyue.util.LogOut;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Turns a loopj answer into a NetResponse for a RequestCallBack (which may be null). Like every
 * loopj handler it calls back on the Looper of the thread that made it. For an answer the
 * envelope comes from getBaseNetMessage(body); only when it says success is getData(body) handed
 * to getContent, whose result becomes the content. A failed connection or an HTTP error goes to
 * onFailure(Throwable, String) and ends with success false and no content.
 */
public abstract class MAsyncHttpResponseHandler<T> extends TextHttpResponseHandler {

	private final RequestCallBack<T> callBack;

	public MAsyncHttpResponseHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	/** Reads the envelope of an answer; by default any answer counts as a success. */
	public NetMessage getBaseNetMessage(String content) {
		NetMessage m = new NetMessage();
		m.success = true;
		return m;
	}

	/** The part of the answer that getContent reads; by default the whole body. */
	public Object getData(String content) {
		return content;
	}

	public abstract T getContent(Object result);

	/** A request that got no usable answer. */
	public void onFailure(Throwable throwable, String content) {
		LogOut.e("MAsyncHttpResponseHandler", "onFailure:" + throwable + ",content:" + content);
	}

	@Override
	public void onStart() {
		if (callBack != null) {
			callBack.start();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		NetResponse<T> response = new NetResponse<T>();
		response.netMsg = getBaseNetMessage(responseString);
		if (response.netMsg.success) {
			response.content = getContent(getData(responseString));
		}
		if (callBack != null) {
			callBack.finish(response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(throwable, responseString);
		NetResponse<T> response = new NetResponse<T>();
		response.netMsg = new NetMessage();
		response.netMsg.success = false;
		response.netMsg.desc = "网络服务连接失败";
		response.netMsg.error = throwable != null ? throwable.toString() : null;
		response.netMsg.error_code = String.valueOf(statusCode);
		if (callBack != null) {
			callBack.finish(response);
		}
	}
}
