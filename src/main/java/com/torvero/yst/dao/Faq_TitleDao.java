package com.torvero.yst.dao;

import android.content.Context;


import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常见问题分类表, 由FaqListDao从服务器重建
 */
public class Faq_TitleDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "Faq_Title";
	public static final String FIELDS = "tid,title,modifyDate";

	public Faq_TitleDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		new FaqListDao(context).exec();
	}

	@Override
	public ArrayList<HashMap<String, String>> findList() {
		initDb();
		return super.findList();
	}
}
