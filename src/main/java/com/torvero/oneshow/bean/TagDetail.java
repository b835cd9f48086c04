/*
 * Serializable topic page holding the topic Tag, its Feed list and a collectname list of users.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class TagDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public Tag topic;
	public List<Feed> feed;
	public List<UserInfo> collectname;

}
