package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题: 从服务器取分类和问题, 重建本地Faq_Title(分类)和Faq_Dtl(问题)表
 */
public class FaqListDao extends Yst_BaseDao {

	private Faq_TitleDao dao_title;
	private Faq_DtlDao dao_dtl;

	public FaqListDao(Context context) {
		super(context, null, null);
		dao_title = new Faq_TitleDao(context);
		dao_dtl = new Faq_DtlDao(context);
	}

	@Override
	public void exec() throws Exception {
		initDb();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "faqList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);
	}

	/**
	 * data: {"list":[{"id":分类id,"title":分类名,"child":[{"id":问题id,"title":问题,"content":答案},...]},...]}
	 */
	@Override
	protected void analyseData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		String list = json.optString("list");
		// 只有返回了分类才清掉旧数据
		if (isEmpty(list)) {
			return;
		}
		JSONArray jlist = new JSONArray(list);
		dao_title.delete();
		dao_dtl.delete();
		String modifyDate = DateUtils.formatDateTime(new Date());
		for (int i = 0; i < jlist.length(); i++) {
			JSONObject title = jlist.getJSONObject(i);
			String tid = getJsonValue(title, "id");
			dao_title.insert(new Object[] { tid, getJsonValue(title, "title"), modifyDate });
			JSONArray child = title.optJSONArray("child");
			if (child == null) {
				continue;
			}
			for (int j = 0; j < child.length(); j++) {
				JSONObject dtl = child.getJSONObject(j);
				dao_dtl.insert(new Object[] { getJsonValue(dtl, "id"), tid, getJsonValue(dtl, "title"),
						getJsonValue(dtl, "content"), modifyDate });
			}
		}
	}
}
