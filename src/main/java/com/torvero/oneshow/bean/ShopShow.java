/*
 * Shop showcase entry holding shop id, image, name and address, like and comment counts with
 * likers, a collect flag, one Good as attach, and owner details.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class ShopShow {
	public String shopid;
	public String shopimage;
	public String shopname;
	public String staddr;
	public String sale;
	public int is_digg;
	public int digg_count;
	public int comment_count;
	public int collect;
	public List<UserInfo> diggusers;
	public Good attach;
	public String juli;
	public String shop_uname;
	public String shop_uid;
	public String shop_avatar_small;
	
}
