/*
 * Notification record with a title, sender and recipient ids and names, avatar, vip, two times,
 * attached images and a feed id.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class MessageCareBean {
	public String title;
	public String uname;
	public String dtime;
	public String avatar_small;
	public String vip;
	public List<ImageInfo> attach;

	public String from_uid;
	public String from_uname;
	public String uid;
	public String ctime;
	public String feed_id;
	
}
