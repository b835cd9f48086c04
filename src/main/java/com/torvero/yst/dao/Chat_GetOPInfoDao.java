/*
 * Looks up one chat partner with a getOpinfo request and stores the result both in the contact
 * table and in the public mRet_ fields for the caller to read. postData records the target in
 * toMD5User before loading, and exec sends that value as the to parameter. For each entry in the
 * response's chat array, the parser deletes any existing row for that openfireId and writes a new
 * one whose opID is toMD5User.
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

public class Chat_GetOPInfoDao extends Yst_BaseDao {
	public static Chat_GetOPInfoDao mGetOPInfoDao;

	public static Chat_GetOPInfoDao getIntance(Context context) {
		if (mGetOPInfoDao == null) {
			mGetOPInfoDao = new Chat_GetOPInfoDao(context);
		}
		return mGetOPInfoDao;
	}

	private ChatUserListDao mChatUserListDao;

	public Chat_GetOPInfoDao(Context context) {
		super(context, null, null);
		mChatUserListDao = new ChatUserListDao(context);
	}

	/**
	 * Set by postData, then read by exec as the to value and by analyseJObj as the stored opID.
	 */
	private String toMD5User;

	public void postData(String touser, IDaoCallback callback) {
		this.toMD5User = touser;
		this.loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "getOpinfo");
		maps.put("viIden", Md5Util.getMD5Str(Const.comId + Chat_BindDao.getMyUID(context)));
		maps.put("comId", Const.comId);
		maps.put("guestId", this.getUserNo());
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		maps.put("to", toMD5User);
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json;
		json = new JSONObject(data);
		String chat, type, status;
		chat = json.optString("chat");
		type = json.optString("type");
		status = json.optString("status");
		this.debug("status:" + status);
		if (chat != null && chat.length() > 0) {
			JSONArray list = new JSONArray(chat);
			JSONObject jobj;
			for (int i = 0; i < list.length(); i++) {
				jobj = (JSONObject) list.get(i);
				if (jobj != null) {
					analyseJObj(jobj);
				}
			}
		}
	}

	private void analyseJObj(JSONObject json) {
		String id, openfireId, userPhoto, name, tell, email, qq, otherText, status;
		// The id read here is logged only; the row's opID comes from toMD5User instead.
		id = json.optString("id") + "";
		openfireId = json.optString("openfireId") + "";
		userPhoto = json.optString("userPhoto") + "";
		name = json.optString("name") + "";
		tell = json.optString("tell") + "";
		email = json.optString("email") + "";
		qq = json.optString("qq") + "";
		otherText = json.optString("otherText") + "";
		status = json.optString("status") + "";
		this.debug(id + "," + openfireId + ",user info:" + name + "," + userPhoto + "," + tell + "," + email + ","
				+ otherText);
		// With several entries, these fields end up holding the values from the last one.
		mRet_OpenfireId = openfireId;
		mRet_UserName = name;
		mRet_UserPhoto = userPhoto;
		// Because the old row is deleted first, its lastMsg, msgCnt and online values are not
		// carried over to the new row.
		if (mChatUserListDao.exists(openfireId)) {
			mChatUserListDao.deleteOpId(openfireId);
		}
		mChatUserListDao.insertUserInfo(toMD5User, openfireId, name, userPhoto, status);
	}
	/**
	 * These are null until an entry is parsed and are never reset, so a response with no entries
	 * leaves the previous lookup's values in place.
	 */
	public String mRet_OpenfireId, mRet_UserName, mRet_UserPhoto;
}
