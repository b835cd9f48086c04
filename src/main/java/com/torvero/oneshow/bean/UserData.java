/*
 * Serializable holder of five integer counters, each zero until assigned.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class UserData implements Serializable{
	private static final long serialVersionUID = 1L;
	public int feed_count;
	public int follower_count;
	public int following_count;
	public int digg_nums;
	public int comment_nums;
}
