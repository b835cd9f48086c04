// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp): the old
// com.tencent.mm.sdk package is served by no registry.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request; errCode 0 means success. */
public abstract class BaseResp {

	public int errCode;
}
