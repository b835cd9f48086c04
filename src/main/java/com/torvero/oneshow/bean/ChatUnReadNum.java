/*
 * Unread message count from one sender uid; MessageNotiNum.getTotal adds these up.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;

public class ChatUnReadNum implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String from_uid;
	public int num;
}
