/*
 * News item with an id, title, link, time and icon, which nests further items in more.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class MessageNews {
	
	public String id;
	public String title;
	public String link;
	public String ctime;
	public String icon;
	
	public List<MessageNews> more;
}
