/*
 * Discount entry holding a price, start and end times and a shop name, all as strings.
 */
package com.torvero.oneshow.bean;

public class MyDiscount {
	public String price;
	public String startTime;
	public String endTime;
	public String shopName;
}
