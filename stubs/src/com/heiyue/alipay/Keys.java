// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.alipay;

/**
 * 支付宝参数，由应用在启动时设置
 */
public class Keys {
	/** 服务器异步通知页面路径 */
	public static String notify_url;
	/** 支付完成后跳转的页面路径 */
	public static String return_url;
}
