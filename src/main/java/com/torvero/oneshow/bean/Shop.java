package com.torvero.oneshow.bean;

import java.io.Serializable;

/**
 * relation and status are the int codes listed below; shopid and stid are separate ids.
 */
public class Shop implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 商户id
	 */
	public String shopid;
	/**
	 * 实体id
	 */
	public String stid;
	public String stname;
	public String stpic;
	/**
	 * 商户关系
	 *1 代言 2商户 11小二 12高管  13老板
	 */
	public int relation;
	/**
	 * 1  认证中 ，2已认证 3 拒绝
	 */
	public int status;
	public String uid;
	public String statusName;
	public String shopname;

}
