package com.torvero.yst.dao.beans;

/**
 * 工单回复(Faq_work_reply表的一行)
 */
public class WorkReplyBean {
	public String id;
	/** 工单id */
	public String pid;
	public String content;
	/** 回复人 */
	public String userName;
	public String date;

	public WorkReplyBean(String id, String pid, String content, String userName, String date) {
		this.id = id;
		this.pid = pid;
		this.content = content;
		this.userName = userName;
		this.date = date;
	}
}
