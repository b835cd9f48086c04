/*
 * Serializable shop offer record holding price, time and type strings, two ids, and the shop name
 * and id.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class FastShoppingInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String max_price;
	public String s_time;
	public String s_type;
	public String tore_price;
	public String m_id;
	public String r_id;
	public String e_time;
	public String shopname;
	public String shopid;
	public int getSellCount() {
		return 0;
	}

}
