/*
 * Serializable container holding two CityBean lists, data and remen, as one object.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class CityBeanJson implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<CityBean> data;
	public List<CityBean> remen;

}
