// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.alipay;

/**
 * 支付宝支付结果回调
 */
public interface PaySuccessListener {
	/** 支付成功 */
	public void paySuccess();

	/** 用户放弃支付 */
	public void payGiveUp();

	/** 支付失败 */
	public void payError(Object msg);
}
