/*
 * Message row with an icon URL, text, cover URL, two @ names and a time; the constructor sets only
 * the first three.
 */
package com.torvero.oneshow.bean;

public class MessageAboutYou {

	public String iconUrl;
	public String msg;
	public String urlCover;
	/**“我”@某人*/
	public String atName;
	public String atToName;
	

	public String time;
	
	public MessageAboutYou(String iconUrl, String msg, String urlCover) {
		super();
		this.iconUrl = iconUrl;
		this.msg = msg;
		this.urlCover = urlCover;
	}
	

}
