/*
 * Fetches the chat history list with a ptopHistoryList request and rebuilds the local contact
 * table from it. The request names the user by the MD5 of comId plus the uid bound through
 * Chat_BindDao. When the list is non-empty, the parser calls delete() on its table DAO and then
 * inserts or updates one row per entry, skipping the user's own id.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat_GetChatHisListDao extends Yst_BaseDao {
	public static Chat_GetChatHisListDao mChat_GetChatHisListDao;

	public static Chat_GetChatHisListDao getIntance(Context context) {
		if (mChat_GetChatHisListDao == null) {
			mChat_GetChatHisListDao = new Chat_GetChatHisListDao(context);
		}
		return mChat_GetChatHisListDao;
	}

	/**
	 * A separate instance, not the shared one from ChatUserListDao.getIntance.
	 */
	private ChatUserListDao mChatUserListDao;

	public Chat_GetChatHisListDao(Context context) {
		super(context, null, null);
		mChatUserListDao = new ChatUserListDao(context);

	}

	public void postData(IDaoCallback callback) {
		this.loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "ptopHistoryList");
		// If no uid is bound, getMyUID returns "" and only comId is hashed.
		maps.put("viIden", Md5Util.getMD5Str(Const.comId + Chat_BindDao.getMyUID(context)));
		maps.put("comId", Const.comId);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);

	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json;
		json = new JSONObject(data);
		String list, status;
		list = json.optString("list");
		status = json.optString("status");
		this.debug("status:" + status);
		// optString gives "" for a missing key, so an absent or empty list skips delete() and
		// leaves the current rows as they are.
		if (list != null && list.length() > 0) {
			mChatUserListDao.delete();
			JSONArray jlist = new JSONArray(list);
			JSONObject jobj;
			for (int i = 0; i < jlist.length(); i++) {
				jobj = (JSONObject) jlist.get(i);
				if (jobj != null) {
					analyseJObj(jobj);
				}
			}
		}
	}

	private void analyseJObj(JSONObject json) {
		// Only id, openfireId, userName, userPhoto and status reach the table; tel, email, qq and
		// otherText are only logged.
		String id, openfireId, userPhoto, userName, tel, email, qq, otherText, status;
		id = json.optString("ptopid") + "";
		openfireId = json.optString("openfireId") + "";
		userPhoto = json.optString("userPhoto") + "";
		userName = json.optString("name") + "";
		tel = json.optString("tel") + "";
		email = json.optString("email") + "";
		qq = json.optString("qq") + "";
		otherText = json.optString("otherText") + "";
		status = json.optString("status") + "";
		this.debug(id + "," + openfireId + ",user info:" + userName + "," + userPhoto + "," + tel + "," + email + ","
				+ otherText);
		// The user's own entry is never inserted as a contact.
		if (!openfireId.equals(this.getUserNo())) {
			mChatUserListDao.insertUserInfo(id, openfireId, userName, userPhoto, status);
		}
	}
}
