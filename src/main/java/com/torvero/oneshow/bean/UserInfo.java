/*
 * Serializable user profile record with public fields; the home view reads uid, uname,
 * avatar_small, acct and grade from it.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String vip;
	public String uid;
	public String uname;
	public String avatar_small;
	public String intro;
	public String acct;
	public String mbnumber;
	public int countfeed;
	public int isfollow;
	public String juli;
	public int link;
	public String location;
	/**
	 * 职业
	 */
	public String pert;
	public int state;
	public String u_num;
	public int is_follow;
	public String token;
	/**
	 * 1: 男生
	 * 2: 女生
	 */
	public int sex = 1;
	public String dtime;
	/**
	 * May be null, so readers such as the home view check it before reading grade.
	 */
	public UserLevel grade;
	public String birthday;//"1986-01-01",
	
}
