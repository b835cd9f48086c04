/*
 * Serializable set of public fields for a request, with a VType, a review-state int coded 1 to 4,
 * a vip int and four strings.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class AddVBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public VType actor;
	/**
	 * 1 未审核 2 审核中 3 审核拒绝  4 审核通过
	 */
	public int type ;
	public int vip;
	public String vphone;
	public String vqq;
	public String vrzp;
	public String vliyou;
}
