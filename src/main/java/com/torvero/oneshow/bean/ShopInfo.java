/*
 * Shop profile record held as plain public fields. It covers identity, name, picture and address
 * strings, a TagCategory type, phone and owner uid, coordinates stored as strings, and more
 * picture and status strings. It also holds a list of related Shop entries and int follow and
 * collect states.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class ShopInfo {

	public String stid;
	public String stname;
	public String stpic;
	public String stcase;
	public String staddr;

	public TagCategory stype;

	public String stam;

	public String stpm;

	public String stphone;
	public String uid;
	public String stlong;
	public String stlat;

	public String sfzqpic;

	public String sfzhpic;

	public String lkname;

	public String lkpic;

	public String lkstat;

	public List<Shop> stonceid;
	/**
	 * 0 未关注 1已关注 自己的代言等
	 */
	public int staud;
	public String staud_con;

	public String pome;

	public String juli;
	public int collect;
	public String mStnames;

}
