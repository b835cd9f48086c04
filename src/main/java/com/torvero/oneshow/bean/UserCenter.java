/*
 * Serializable container grouping one UserData, one UserInfo, and lists of FeedCover and Shop
 * items.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class UserCenter implements Serializable{
	private static final long serialVersionUID = 1L;
	public UserData userData;
	public UserInfo userInfo;
	public List<FeedCover> feed;
	public List<Shop> shop;
}
