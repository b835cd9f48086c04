/*
 * Flat order-detail record of strings plus one int dealnum. It mixes order, product, shop and user
 * fields, along with a state, remark, link and code.
 */
package com.torvero.oneshow.bean;

public class OrderDetail {
	public String orders;
	public String state;
	public String dsname;
	public String dsmos;
	public String dsyuan;
	public String stname;
	public String uname;
	public String staddr;
	public String mbnumber;
	public String dlname;
	public String dluid;
	public String stphone;
	public String shopid;
	public String dlcltime;
	public String dliktime;
	public String dlremark;
	public String link;
	public int dealnum;
	public String code;
	public String uid;
	public String dlikid;
	public String dlikdeal;
}
