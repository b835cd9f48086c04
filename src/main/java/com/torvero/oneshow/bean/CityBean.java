/*
 * Serializable city record holding a name and three further strings. The one-argument constructor
 * sets only cname, so the other strings stay null.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class CityBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String cname;
	public String cdx;
	public String cszm;
	public String cquanpin;

	public CityBean() {
		super();
	}

	public CityBean(String cityName) {
		super();
		this.cname = cityName;
	}
}
