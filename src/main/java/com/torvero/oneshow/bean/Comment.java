/*
 * Serializable record of one comment with its id, author uid, name and avatar, time string and
 * text.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class Comment implements Serializable{
	private static final long serialVersionUID = 1L;
	public String comment_id;
	public String uid;
	public String uname;
	public String ctime;
	public String content;
	public String avatar_small;
}
