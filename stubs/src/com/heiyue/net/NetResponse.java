// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.net;

/**
 * What a RequestCallBack gets when a request ends: the envelope (never null) and the content
 * (null unless the request succeeded and the content could be read).
 */
public class NetResponse<T> {
	public NetMessage netMsg;
	public T content;
}
