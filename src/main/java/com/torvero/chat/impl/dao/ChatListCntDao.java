package com.torvero.chat.impl.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.ichat.utils.HttpJsonUtils;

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

	public boolean ret_ok;
	public String ret_msg;
	/** 未读私信总数 */
	public int ret_cnt;

	@Override
	public void exec() throws Exception {
		info("__________url__________" + this.getClass().getSimpleName());
		HttpJsonUtils http = new HttpJsonUtils();
		String res = http.getResultStr(Const_url + "&uid=" + ChatUser.getUserId());
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>" + ret_json);
		String result = ret_json.optString("result");
		String msg = ret_json.optString("msg");
		ret_ok = "succ".equals(result);
		ret_msg = msg;
		if (!ret_ok) {
			throw new Exception(msg);
		}
		JSONObject info = ret_json.optJSONObject("info");
		JSONArray sx_num = info == null ? null : info.optJSONArray("sx_num");
		int cnt = 0;
		execSQL("Update " + TABLE_NAME + " set msgCnt=0 Where myUID=?", new Object[] { ChatUser.getUserId() });
		if (sx_num != null) {
			for (int i = 0; i < sx_num.length(); i++) {
				JSONObject item = sx_num.getJSONObject(i);
				int num = item.optInt("num");
				cnt += num;
				execSQL("Update " + TABLE_NAME + " set msgCnt=? Where myUID=? and sendUID=?",
						new Object[] { num, ChatUser.getUserId(), item.optString("from_uid") });
			}
		}
		ret_cnt = cnt;
	}
}
