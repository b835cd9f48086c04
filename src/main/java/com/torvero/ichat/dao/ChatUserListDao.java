package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.ichat.utils.HttpJsonUtils;

import org.json.JSONObject;

/**
 * 私信会话表：每个聊天对象一行（list_id 为服务器的会话 id）
 */
public class ChatUserListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "yst_ChatUserList";
	public static final String FIELDS = "myUID,list_id,sendUID,sendUName,sendUImg,sendMsg,sendDate,msgCnt,listType";

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * GET 服务器接口, result 不是 "succ" 时以 msg 抛出异常; 返回 info (可能为 null)
	 */
	protected JSONObject getInfo(String url) throws Exception {
		info("__________url__________" + this.getClass().getSimpleName());
		JSONObject ret_json = new JSONObject(new HttpJsonUtils().getResultStr(url));
		debug("__________return>>>>>" + ret_json);
		if (!"succ".equals(ret_json.optString("result"))) {
			throw new Exception(ret_json.optString("msg"));
		}
		return ret_json.optJSONObject("info");
	}

	/**
	 * 聊天对象的名字，没有记录时为 ""
	 */
	public String getUserName(String uid) {
		return getField("sendUName", uid);
	}

	/**
	 * 聊天对象的头像，没有记录时为 ""
	 */
	public String getUserImg(String uid) {
		return getField("sendUImg", uid);
	}

	private String getField(String field, String uid) {
		Object value = db.getValue("Select " + field + " from " + TABLE_NAME
				+ " Where myUID=? and sendUID=? order by _id desc limit 1",
				new String[] { getUserNo(), String.valueOf(uid) });
		return value == null ? "" : value.toString();
	}
}
