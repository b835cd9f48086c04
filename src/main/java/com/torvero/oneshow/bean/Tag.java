/*
 * Serializable topic entry whose type matches TYPE_TALK, TYPE_BRAND or TYPE_LOCAL. It also holds a
 * topic id and name, count, picture, stid, a collect code and collect count, a time, and string
 * coordinates.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Tag implements Serializable {

	public static final int TYPE_TALK = 1;
	/**
	 * 品牌
	 */
	public static final int TYPE_BRAND = 2;
	/**
	 * 本地
	 */
	public static final int TYPE_LOCAL = 3;

	private static final long serialVersionUID = 1L;
	public int type;
	public String topic_id;
	public String topic_name;
	public String count;
	public String sale;

	public String pic;
	public String stid;
	/**
	 * 0未被赞 1赞过 2行销
	 */
	public int collect;
	public String stauds;
	public int collectcount;
	public String dtime;
	public String juli;
	public String plat;

	public String plong;

}
