/*
 * Holder pairing a user's info with the list of shops attached to it.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class JsonSetting {
	public UserInfo userinfo;
	/**
	 * 商户
	 */
	public List<Shop> shop;
}
