package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.WorkReplyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工单回复: 从服务器取新回复存到本地, 按工单(pid)读取和设为已读
 */
public class Faq_work_replyDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "Faq_work_reply";
	public static final String FIELDS = "myUID,rid,pid,content,userName,replyDate,hasRead";

	private static Faq_work_replyDao mFaq_work_replyDao;

	public static synchronized Faq_work_replyDao getInstance(Context context) {
		// 换了Application(进程重建)时重新建一个
		if (mFaq_work_replyDao == null || mFaq_work_replyDao.context != context.getApplicationContext()) {
			mFaq_work_replyDao = new Faq_work_replyDao(context.getApplicationContext());
		}
		return mFaq_work_replyDao;
	}

	public Faq_work_replyDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		checkLogin();
		initDb();
		postData(guestParams(), UrlConst.GET_NEW_MSG);
	}

	/**
	 * data: {"list":[{"id":回复id,"pid":工单id,"content":..,"userName":..,"date":..},...]}; 已有的回复不重复存
	 */
	@Override
	protected void analyseData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONArray list = json.optJSONArray("list");
		if (list == null) {
			return;
		}
		String myUID = getUserNo();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			String rid = getJsonValue(item, "id");
			if (existsWhere("myUID=? and rid=?", new String[] { myUID, rid })) {
				continue;
			}
			insert(new Object[] { myUID, rid, getJsonValue(item, "pid"), getJsonValue(item, "content"),
					getJsonValue(item, "userName"), getJsonValue(item, "date"), 0 });
		}
	}

	/** 工单的回复都设为已读 */
	public void setRead(String pid) {
		initDb();
		try {
			execSQL("Update " + TABLE_NAME + " set hasRead=1 Where myUID=? and pid=?", new Object[] { getUserNo(),
					String.valueOf(pid) });
		} catch (Exception e) {
			error(e);
		}
	}

	/** 工单未读的回复条数 */
	public int getNoReadCount(String pid) {
		initDb();
		Object num = db.getValue("Select count(*) from " + TABLE_NAME + " Where myUID=? and pid=? and hasRead=0",
				new String[] { getUserNo(), String.valueOf(pid) });
		return num == null ? 0 : strToInt(num.toString());
	}

	/** 工单的回复, 按时间先后 */
	public List<WorkReplyBean> getData(String pid) {
		initDb();
		List<WorkReplyBean> res = new ArrayList<WorkReplyBean>();
		List<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where myUID=? and pid=? order by replyDate,_id", new String[] { getUserNo(), String.valueOf(pid) });
		for (HashMap<String, String> map : list) {
			res.add(new WorkReplyBean(db.getFieldValue(map, "rid"), db.getFieldValue(map, "pid"), db.getFieldValue(
					map, "content"), db.getFieldValue(map, "userName"), db.getFieldValue(map, "replyDate")));
		}
		return res;
	}

	/** 回复工单(pid) UrlConst.ADD_REPLY */
	public static class AddReplyDao extends Yst_BaseDao {
		public String pid;
		public String content;

		public AddReplyDao(Context context) {
			super(context, null, null);
		}

		@Override
		public void exec() throws Exception {
			checkLogin();
			Map<String, String> maps = guestParams();
			maps.put("pid", pid);
			maps.put("content", content);
			postData(maps, UrlConst.ADD_REPLY);
		}
	}
}
