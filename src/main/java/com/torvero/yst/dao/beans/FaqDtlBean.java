package com.torvero.yst.dao.beans;

/**
 * 常见问题(Faq_Dtl表的一行)
 */
public class FaqDtlBean {
	public String id;
	public String title;
	public String content;

	public FaqDtlBean(String id, String title, String content) {
		this.id = id;
		this.title = title;
		this.content = content;
	}
}
