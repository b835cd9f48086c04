/*
 * Serializable product detail holding an id, name, images as an ImageInfo list, its ShopInfo, and
 * a state. It also carries a like count, a like flag and the likers, and a comment count with the
 * comments themselves.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class ProductDetail implements Serializable{

	private static final long serialVersionUID = 1L;

	public String dsid;

	public String dsname;

	public String dsmos;
	public String dsleix;
	public List<ImageInfo> dspic;
	public ShopInfo shop;
	public String dsyuan;
	public String state;
	public int sjno;
	public String dtime;
	/**
	 * 点赞
	 */
	public int digg_count;
	/**
	 * 是否点赞过
	 */
	public int is_digg;

	public List<UserInfo> diggusers;

	public int comment_count;
	public List<Comment> comments;
	public String content;
}
