/*
 * Serializable holder of public user strings plus a list of ImageInfo attachments, with no
 * behavior.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class UserAt implements Serializable{
	private static final long serialVersionUID = 1L;
	public String uid;
	public String vip;
	public String vip_ico;
	public String uname;
	public String avatar_small;
	public String pert;
	public String feed_id;
	public List<ImageInfo> attach;
}
