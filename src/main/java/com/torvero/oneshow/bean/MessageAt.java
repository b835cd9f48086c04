/*
 * @-mention message row with an icon, the mentioning and mentioned names, text and image URLs. The
 * four-argument constructor leaves imgs null, and the no-argument one sets nothing.
 */
package com.torvero.oneshow.bean;

import java.util.List;

public class MessageAt {

	public String iconUrl;
	/**
	 * @ 某人
	 */
	public String atName;
	public List<String> imgs;
	public String atToName;
	public String msg;

	public MessageAt() {
		super();
	}

	public MessageAt(String iconUrl, String atName, String atToName, String msg) {
		super();
		this.iconUrl = iconUrl;
		this.atName = atName;
		this.atToName = atToName;
		this.msg = msg;
	}

}
