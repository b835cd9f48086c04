/*
 * Serializable location holding a city name, longitude, latitude and address, each as a string.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Localtion implements Serializable{

	private static final long serialVersionUID = 1L;
	public String cityName;
	public String longitude;
	public String latitude;
	public String address;
}
