package com.torvero.oneshow.config;

/**
 * 支付过程中共享的状态
 */
public class ShareKeys {
	/** 最近一次微信支付是否成功 */
	public static boolean isWxPaySuccess;
	/** 是否正在等待微信支付结果 */
	public static boolean isPayingWX;
}
