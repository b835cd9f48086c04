/*
 * Serializable snapshot of unread counts per notification kind, together with per-sender chat
 * counts in sx_num.
 */
package com.torvero.oneshow.bean;

import java.io.Serializable;
import java.util.List;

public class MessageNotiNum implements Serializable{
	private static final long serialVersionUID = 1L;

	public int atme_num;

	public int com_num;

	public int digg_num;
	
	public int dt_num;
	
	public int sys_num;//系统通知

	public List<ChatUnReadNum> sx_num;
	
	public String uid;
	
	public int follow_num;
	
	/**
	 * Adds only sys_num and the chat counts; at, comment, like, dt and follow counts are left out.
	 * For example, sys_num 2 with chats of 3 and 4 gives 9. A null sx_num counts as 0.
	 */
	public int getTotal(){
		int im=0;
		if(sx_num!=null){
			for (ChatUnReadNum cUnReadNum: sx_num) {
				im+=cUnReadNum.num;
			}
		}
		return sys_num+im;
	}
}
