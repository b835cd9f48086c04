/*
 * Asks the server for the current user's follow status toward the user in the public field to. The
 * base class gets null table and field lists, so this class only performs the network call. exec
 * sets ret_ok when the JSON result is "succ", keeps the "msg" and "info" strings in ret_msg and
 * ret_info, and throws with msg otherwise.
 */
package com.torvero.chat.impl.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;

import org.json.JSONObject;

public class GetFollowStatusDao extends Yst_BaseDao{
	
	static final String Const_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=get_follow_status";
	
	public GetFollowStatusDao(Context ctx){
		super(ctx,null,null);
	}
	
	public String to;
	
	public boolean ret_ok;
	public String ret_msg;public String ret_info;
	
	@Override
	public void exec() throws Exception {
		info("__________url__________"+this.getClass().getSimpleName());
		HttpJsonUtils http=new HttpJsonUtils();
		// The to value is appended unencoded; if it is never set, the literal text "null" goes
		// into the query.
		String res=http.getResultStr(Const_url+"&to="+to+"&uid="+ChatUser.getUserId());
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>"+ret_json);
		String result=ret_json.optString("result");
		String info=ret_json.optString("info");
		String msg=ret_json.optString("msg");
		debug(result);debug(msg);debug(info);
		ret_ok="succ".equals(result);
		ret_msg=msg;
		// ret_info is filled even on failure, before the throw.
		ret_info=info;
		if (!ret_ok) {
			throw new Exception(msg);
		}
	}
}
