/*
 * Binds an external uid to the current chat user by posting a ptopBind request, then saves that
 * uid in the app's XML preferences under bind_myuid. postData stores the profile values in
 * instance fields, which exec later reads to build the request, so those fields must be set first.
 * When getUserNo() is still empty, loading waits on delayed re-checks and gives up with a toast.
 * The response's chat array is only logged; nothing from it is stored.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.os.Handler;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat_BindDao extends Yst_BaseDao {
	public static final String BIND_MY_UID = "bind_myuid";

	public static String getMyUID(Context context) {
		// Returns an empty string when no uid has been saved.
		return XmlUtils.getFromXml(context, BIND_MY_UID, "");
	}

	public static void unBindUid(Context context) {
		XmlUtils.saveToXml(context, BIND_MY_UID, "");
	}

	public static boolean isBindUid(Context context) {
		String uid = getMyUID(context);
		// Treats null, empty and the literal text "null" in any case as unbound.
		return uid != null && uid.length() > 0 && !"null".equalsIgnoreCase(uid);
	}

	public static Chat_BindDao mChat_BindDao;

	public static Chat_BindDao getIntance(Context context) {
		if (mChat_BindDao == null) {
			mChat_BindDao = new Chat_BindDao(context);
		}
		return mChat_BindDao;
	}

	public Chat_BindDao(Context context) {
		// Passes no table name or field list, since this DAO only talks to the server.
		super(context, null, null);
	}

	private String uid;
	private String userName;
	private String userPhoto;
	private String tell;
	private String qq;
	private String email;
	private String otherText;
	/**
	 * Attempt counter for waitAndLoadData, which increments it before checking it.
	 */
	private int tryCnt = 1;

	public void postData(String uid, String userName, String userPhoto, String tell, String qq, String email,
			String otherText, IDaoCallback callback) {
		this.debug("bind uid:" + uid);
		this.uid = uid;
		this.userPhoto = userPhoto;
		this.userName = userName;
		this.tell = tell;
		this.qq = qq;
		this.email = email;
		this.otherText = otherText;
		// With no user number yet, loading waits for one instead of starting now.
		if (this.isEmpty(this.getUserNo())) {
			tryCnt = 1;
			waitAndLoadData(callback);
		} else {
			this.loadData(callback);
		}
	}

	/**
	 * tryCnt is set back to 1 by each postData that has to wait, so each such call gets two delayed
	 * checks 3000 ms apart before the toast. new Handler() needs a Looper on the calling thread.
	 */
	private void waitAndLoadData(final IDaoCallback callback) {
		tryCnt++;
		if (tryCnt > 3) {
			ToastUtils.showInThread(context, "绑定用户ID失败，请重新进入试试!");
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs on the thread whose Looper the Handler was created on, and re-checks
					// the user number each time.
					if (Chat_BindDao.this.isEmpty(Chat_BindDao.this.getUserNo())) {
						waitAndLoadData(callback);
					} else {
						Chat_BindDao.this.loadData(callback);
					}

				}
			}, 3000);
		}
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "ptopBind");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", this.getUserNo());
		// Unix time in whole seconds.
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		// MD5 of comId followed directly by the uid, so comId "c1" and uid "42" hash the string
		// "c142".
		maps.put("bindIden", Md5Util.getMD5Str(Const.comId + uid));
		maps.put("userPhoto", userPhoto);
		maps.put("name", userName);
		maps.put("tell", tell);
		maps.put("qq", qq);
		maps.put("email", email);
		maps.put("otherText", otherText);
		postData(maps);
		// Saved only after postData(maps) returns normally, so an exception leaves the previous
		// binding in place.
		XmlUtils.saveToXml(context, BIND_MY_UID, uid);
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
				// An element that is not a JSON object makes this cast throw ClassCastException.
				jobj = (JSONObject) list.get(i);
				if (jobj != null) {
					analyseJObj(jobj);
				}
			}
		}
	}

	private void analyseJObj(JSONObject json) {
		String ptopid, openfireId, userPhoto, name, tell, email, qq, otherText, status;
		ptopid = json.optString("ptopid");
		openfireId = json.optString("openfireId") + "";
		userPhoto = json.optString("userPhoto") + "";
		name = json.optString("name") + "";
		tell = json.optString("tell") + "";
		email = json.optString("email") + "";
		qq = json.optString("qq") + "";
		otherText = json.optString("otherText") + "";
		status = json.optString("status") + "";
		this.debug(ptopid + "," + openfireId + ",user info:" + name + "," + userPhoto + "," + tell + "," + email + ","
				+ otherText);
	}
}
