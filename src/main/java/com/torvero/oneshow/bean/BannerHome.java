/*
 * Home-page banner entry that plugs into the Banner interface. The TYPE_ constants 1 to 7 name, in
 * their comments, where a banner of each type field value leads. The image comes either from a
 * picture address or from a local resource id.
 */
package com.torvero.oneshow.bean;

import com.heiyue.bean.Banner;

public class BannerHome implements Banner {
	/**
	 * 跳转网页
	 */
	public static final int TYPE_WEB = 1;

	/**
	 * 跳转到本地页面
	 */
	public static final int TYPE_LOCAL = 2;

	/**
	 * 跳转到商户详细页面
	 */
	public static final int TYPE_SHOP = 3;

	/**
	 * 跳转到话题详情
	 */
	public static final int TYPE_TALK = 4;

	/**
	 * 跳转品牌详情
	 */
	public static final int TYPE_BRAND = 5;

	/**
	 * 用户个人中心页面
	 */
	public static final int TYPE_USER_CENTER = 6;

	/**
	 * 跳转私信列表
	 */
	public static final int TYPE_FEED_INFO = 7;

	public String pic;

	public String url;

	public int id;

	public String title;

	public int type;

	public String uid;

	public int res;

	/**
	 * Banner's URL is the picture field pic, not url, so image loading sees pic.
	 */
	@Override
	public String getUrl() {
		return pic;
	}

	@Override
	public int getResource() {
		return res;
	}

	/**
	 * Sets only the resource id; pic, url and the other fields keep their defaults.
	 */
	public BannerHome(int res) {
		super();
		this.res = res;
	}

}
