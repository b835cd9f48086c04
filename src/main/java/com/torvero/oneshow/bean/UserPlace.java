/*
 * Serializable record of place strings with one attached FeedCovers value, holding data only.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class UserPlace implements Serializable{
	private static final long serialVersionUID = 1L;
	public String stid;
	public String plat;
	public String plong;
	public String place;
	public String type;
	public String sale;
	public String stauds;
	public FeedCovers feed;
}
