/*
 * Serializable purchase order holding several price strings, including the shared and total
 * prices; start, end and order times; ids; user name and phone; shop name and id; and the order
 * number.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class ShangouOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	public String max_price;
	public String s_time;
	public String time;
	/**
	 * 实享价
	 */
	public String tore_price;
	public String m_id;
	public String r_id;
	public String e_time;
	public String u_rid;
	public String shopid;
	public String u_name;
	public String tel;
	/**
	 * 商户名称
	 */
	public String shopname;
	public String price;
	public String orders;
	/**
	 * 总价
	 */
	public String all_price;
}
