package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.FaqDtlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常见问题表(问题和答案), 由FaqListDao从服务器重建
 */
public class Faq_DtlDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "Faq_Dtl";
	public static final String FIELDS = "qid,tid,title,content,modifyDate";

	public Faq_DtlDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		new FaqListDao(context).exec();
	}

	/**
	 * 标题包含text的问题, 按原顺序; text为空时没有结果
	 */
	public List<FaqDtlBean> searchTitle(String text) {
		List<FaqDtlBean> res = new ArrayList<FaqDtlBean>();
		if (isEmpty(text)) {
			return res;
		}
		initDb();
		List<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where title like ? order by _id", new String[] { "%" + text.trim() + "%" });
		for (HashMap<String, String> map : list) {
			res.add(new FaqDtlBean(db.getFieldValue(map, "qid"), db.getFieldValue(map, "title"), db.getFieldValue(
					map, "content")));
		}
		return res;
	}
}
