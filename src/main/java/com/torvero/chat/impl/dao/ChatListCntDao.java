package com.torvero.chat.impl.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatUserListDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未读私信数：从服务器取每个会话的未读数（get_new_num 的 sx_num），写入本地会话表
 */
public class ChatListCntDao extends ChatUserListDao {
	static final String Const_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=get_new_num";

	public ChatListCntDao(Context context) {
		super(context);
	}

	@Override
	public void exec() throws Exception {
		JSONObject info = getInfo(Const_url + "&uid=" + ChatUser.getUserId());
		JSONArray sx_num = info == null ? null : info.optJSONArray("sx_num");
		execSQL("Update " + TABLE_NAME + " set msgCnt=0 Where myUID=?", new Object[] { ChatUser.getUserId() });
		if (sx_num != null) {
			for (int i = 0; i < sx_num.length(); i++) {
				JSONObject item = sx_num.getJSONObject(i);
				int num = item.optInt("num");
				execSQL("Update " + TABLE_NAME + " set msgCnt=? Where myUID=? and sendUID=?",
						new Object[] { num, ChatUser.getUserId(), item.optString("from_uid") });
			}
		}
	}
}
