// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq): the old
// com.tencent.mm.sdk package is served by no registry.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The signed prepay order handed to WeChat to pay. */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
