/*
 * Serializable record pairing an integer type and count with one ImageInfo.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class UserTagCover implements Serializable{
	private static final long serialVersionUID = 1L;
	public int type;
	public String lname;
	public int numfeed;
	public ImageInfo attach;
}
