/*
 * Serializable red-packet record of price, time and id strings plus a shop name and id. Its int
 * type follows the codes noted on the field.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class RedPacket implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String max_price;
	
	public String s_time;
	public String s_type;
	/**
	 * 实享价
	 */
	public String tore_price;
	public String u_rid;
	public String e_time;
	/**
	 * 优梵红包 类型 // 1新用户 2 电商 3 完善资料
	 */
	public int type;
	public String shopname;
	public String r_id;
	public String shopid;
}
