/*
 * Message record with a type, sender uid, name, avatar and vip, title, content, two times, one
 * image, a feed id and a follow flag.
 */
package com.torvero.oneshow.bean;

public class MessageAboutYouBean {
	public int type;
	public String uid;
	public String avatar_small;
	public String uname;
	public String vip;
	public String title;
	public String content;
	public String dtime;
	public ImageInfo attach;
	public String feed_id;
	public String ctime;
	public int is_follow;
}
