/*
 * Serializable city entry holding a numeric area id and a display title.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class City implements Serializable{

	private static final long serialVersionUID = 1L;

	public int area_id;
	public String title;

}
