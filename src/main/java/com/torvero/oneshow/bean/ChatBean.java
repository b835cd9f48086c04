/*
 * Serializable record of one chat conversation with its list id, title, sender uid and name,
 * avatar and time.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class ChatBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ctime;
	public String list_id;
	public String title;
	public String from_uid;
	public String avatar_small;
	public String uname;
}
