package com.torvero.chat.impl.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.yst.utils.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信会话列表：loadData 从服务器取会话列表（第一页）存到本地，收到新消息时累加未读数
 */
public class ChatListMsgDao extends ChatUserListDao {
	static final String Const_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=messageList";

	public ChatListMsgDao(Context context) {
		super(context);
	}

	@Override
	public void exec() throws Exception {
		JSONObject info = getInfo(Const_url + "&uid=" + ChatUser.getUserId() + "&page=1&item_count=10");
		JSONArray data = info == null ? null : info.optJSONArray("data");
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			saveList(item.optString("list_id"), item.optString("from_uid"), item.optString("uname"),
					item.optString("avatar_small"), item.optString("title"), item.optString("ctime"));
		}
	}

	/**
	 * 新会话插入，已有的会话更新名字、头像、最后一条消息（未读数不变）
	 */
	private void saveList(String list_id, String uid, String uname, String uimg, String lastMsg, String date) throws Exception {
		if (existsUser(uid)) {
			execSQL("Update " + TABLE_NAME + " set list_id=?,sendUName=?,sendUImg=?,sendMsg=?,sendDate=? "
					+ " Where myUID=? and sendUID=?",
					new Object[] { list_id, uname, uimg, lastMsg, date, ChatUser.getUserId(), uid });
		} else {
			insertFieldValue(FIELDS, new Object[] { ChatUser.getUserId(), list_id, uid, uname, uimg, lastMsg, date,
					0, "1" });
		}
	}

	/**
	 * 是否已有与 uid 的会话
	 */
	public boolean existsUser(String uid) {
		Object value = db.getValue("Select 1 from " + TABLE_NAME + " Where myUID=? and sendUID=? limit 1",
				new String[] { ChatUser.getUserId(), String.valueOf(uid) });
		return value != null;
	}

	/**
	 * 收到 from 的一条新消息：未读数加一，记下最后一条消息
	 */
	public void incNum(String from, String msg) {
		try {
			execSQL("Update " + TABLE_NAME + " set msgCnt=ifnull(msgCnt,0)+1,sendMsg=?,sendDate=? "
					+ " Where myUID=? and sendUID=?",
					new Object[] { msg, DateUtils.formatDateTime(new Date()), ChatUser.getUserId(), from });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 进入与 uid 的聊天后清零未读数
	 */
	public void clearNum(String uid) {
		try {
			execSQL("Update " + TABLE_NAME + " set msgCnt=0 Where myUID=? and sendUID=?",
					new Object[] { ChatUser.getUserId(), uid });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 与 uid 的会话 id，没有会话时为 null
	 */
	public String getListId(String uid) {
		Object value = db.getValue("Select list_id from " + TABLE_NAME + " Where myUID=? and sendUID=? limit 1",
				new String[] { ChatUser.getUserId(), String.valueOf(uid) });
		return value == null ? null : value.toString();
	}
}
