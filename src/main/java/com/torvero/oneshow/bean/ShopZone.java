package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

/**
 * staud uses the wider code set listed below, unlike the 0 or 1 note in ShopInfo. fastment and
 * shoppacket can be null.
 */
public class ShopZone implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 实体id
	 */
	public String stid;
	public String stname;
	public String stpic;
	/**
	 * 农商跟用户  0 普通粉丝 未关注 1 普通会员（粉丝）2农商小二 3农商(代言) 4普通管理员 5 操作管理员 6财务管理 7渠道商 8 服务商
	 * 11 小二 12高管 13农商老板
	 */
	public int staud;
	public String stcase;
	public String staddr;
	public String stphone;
	public String stlong;
	public String stlat;
	public List<Product> shopdiscount;
	public List<Shop> stonce;
	public List<UserInfo> shopadmin;
	public FastShoppingInfo fastment;
	public RedPacket shoppacket;
	/**
	 * 收享人数
	 */
	public int signes;
	public int collect;
	/**
	 * 享市老板简介
	 */
	public List<UserInfo> shopusers;

}
