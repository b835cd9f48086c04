package com.torvero.yst.dao;

import android.content.Context;

import java.util.Map;

/**
 * 问题是否有帮助: 把用户的选择(有帮助/没帮助)提交到服务器计数
 */
public class Faq_CountYesNoDao extends Yst_BaseDao {
	public static final String CONST_YES = "yes";
	public static final String CONST_NO = "no";

	/** CONST_YES 或 CONST_NO */
	public String tableType;
	/** 问题id */
	public String qid;

	public Faq_CountYesNoDao(Context context) {
		super(context, null, null);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = guestParams();
		maps.put("action", "faqCountYesNo");
		maps.put("tableType", tableType);
		maps.put("qid", qid);
		postData(maps);
	}
}
