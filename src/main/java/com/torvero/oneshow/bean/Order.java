/*
 * Serializable order record of string fields for the order, user, product, price, picture and shop
 * ids, plus one int dealnum.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String orders;
	public String uid;
	public String uname;
	public String dlgoujia;
	public String price;
	public String title;
	public String dsname;
	public String num;
	public String dsid;
	public String dspic;
	public String shopid;
	public int dealnum;
	public String dlikid;
	public String dliktime;
	public String dlikdeal;
	
}
