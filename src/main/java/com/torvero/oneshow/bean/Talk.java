/*
 * Serializable topic reference with an id and name, parsed by Gson into Feed.record.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Talk implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tid;
	public String tname;
}
