// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.net;

/**
 * Told on the requesting thread's looper when a request starts and when it ends (with success or
 * failure in result.netMsg).
 */
public interface RequestCallBack<T> {
	void start();

	void finish(NetResponse<T> result);
}
