/*
 * Serializable brand id and name pair, filled by Gson from Feed's brands array.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Brand implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bid;
	public String bname;
}
