/*
 * Serializable product record holding product, shop and owner ids, name and picture strings, a
 * state string coded 0 or 1 as noted, and two int codes.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Product implements Serializable {

	public String dsid;
	public String shopid;
	public String dsname;
	public String shoppic;
	public String dspic;
	public String dspicadd;
	public String dsyuan;
	public String dsnum;
	/**
	 * 上架状态 0 下架 1正在出售
	 */
	public String state;
	public int sjno;
	public String dsmos;
	public String content;
	public int dsleix;
	public String uid;

}
