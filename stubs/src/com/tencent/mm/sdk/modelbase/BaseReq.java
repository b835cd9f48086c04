// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): the old
// com.tencent.mm.sdk package is served by no registry.
package com.tencent.mm.sdk.modelbase;

/** A request the app sends to WeChat (or WeChat sends to the app). */
public abstract class BaseReq {
}
