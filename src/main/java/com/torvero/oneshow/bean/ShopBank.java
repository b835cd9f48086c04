/*
 * Serializable record of two account strings, each paired with a name string, prefixed ali and wx.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class ShopBank implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ali_bank;
	public String ali_bank_name;
	public String wx_bank;
	public String wx_bank_name;
}
