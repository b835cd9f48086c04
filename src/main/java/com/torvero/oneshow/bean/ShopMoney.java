/*
 * Serializable shop earnings summary; every amount and the rate are strings, so callers must parse
 * them.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class ShopMoney implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 累计现金收益
	 */
	public String leiji;
	/**
	 * 帐户余额
	 */
	public String zhanghu;
	/**
	 * 预计奖池金额
	 */
	public String jijiang;
	/**
	 * 可提现
	 */
	public String tixian;
	/**
	 * 提现比列 0-1
	 */
	public String txrate;
}
