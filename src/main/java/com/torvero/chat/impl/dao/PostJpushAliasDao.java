/*
 * Sends the push registration id and user id to the server as a form POST. Callers set regId and
 * uid, then call exec, which checks both, posts them as a map, reads the JSON reply, stores
 * success and message in ret_ok and ret_msg, and throws on a non-"succ" result.
 */
package com.torvero.chat.impl.dao;

import android.content.Context;
import android.util.Log;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostJpushAliasDao extends Yst_BaseDao {
	
	static final String Const_pos_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=setRegId";

	public PostJpushAliasDao(Context context) {super(context, null, null);
	}
	
	public boolean ret_ok;
	public String ret_msg;
	
	public String regId;public String uid;
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		// Rejects missing values before any network call, so no request is made when either field
		// is empty.
		if (isEmpty(regId)||isEmpty(uid)) throw new Exception("regId or uid is null");
		Map<String,String> maps= new HashMap<String,String>();
		maps.put("regId", regId);
		maps.put("uid", uid);
		String res=HttpJsonUtils.post(Const_pos_url, maps);
		// Logged after the post has returned, so it appears only when the request itself did not
		// throw.
		Log.e("postJpush",Const_pos_url+maps.toString());
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>"+ret_json);
		String result=ret_json.optString("result");
		String info=ret_json.optString("info");
		String msg=ret_json.optString("msg");
		debug(result);debug(msg);debug(info);
		ret_ok="succ".equals(result);
		ret_msg=msg;
		// ret_ok and ret_msg are already set here, so a caller can read the server message after
		// catching.
		if (!ret_ok) {
			throw new Exception(msg);
		}
	}

}
