/*
 * Serializable sticker entry holding a description string and an icon string.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Sticker implements Serializable{

	private static final long serialVersionUID = 1L;
	public String a_desc;
	public String a_icon;
}
