/*
 * Deletes a chat list entry on the server and separately clears the matching local rows. exec
 * builds a GET URL from the public list_id and list_type fields plus the current user id, parses
 * the JSON reply, fills ret_ok and ret_msg, and throws when the reply is not a success.
 * deleteListId works only on local storage: it removes the list row from this table and, through a
 * ChatMsgListDao, the messages exchanged with one user.
 */
package com.torvero.chat.impl.dao;

import android.content.Context;
import android.util.Log;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;

import org.json.JSONObject;

public class DelMsgDao extends Yst_BaseDao {
	
	/**
	 * Column list handed to the base class with TABLE_NAME, so inherited helpers such as
	 * deleteSqlWhere act on the chat user list table.
	 */
	public static final String FIELDS="myUID," +
			"list_id, " +
			"sendUID,sendUName,sendUImg," +
			"sendMsg, " +
			"sendDate, " +
			"msgCnt," +
			"listType," +
			"";
	
	public static final String TABLE_NAME="yst_ChatUserList";

	static final String Const_pos_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=messageDel";
	
	public DelMsgDao(Context context) {super(context,TABLE_NAME,FIELDS);dao_msg=new ChatMsgListDao(context);
	}
	
	public boolean ret_ok;
	public String ret_msg;
	
	public int list_id,list_type;// 删除消息列表时 需要
	ChatMsgListDao dao_msg;
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		// Values are appended as-is; for example list_id 5 and list_type 1 give
		// "...act=messageDel&list_id=5&uid=<current id>&list_type=1".
		String url=Const_pos_url+"&list_id="+list_id+"&uid="+ChatUser.getUserId()+"&list_type="+list_type;
		Log.e("delMessage",url);
		HttpJsonUtils get=new HttpJsonUtils();
		String res=get.getResultStr(url);
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>"+ret_json);
		String result=ret_json.optString("result");
		String msg=ret_json.optString("msg");
		debug(result);debug(msg);
		// optString yields an empty string for a missing key, so a reply without "result" counts
		// as failure.
		ret_ok="succ".equals(result);
		ret_msg=msg;
		// Both result fields are set before the throw, so a caller catching the exception can
		// still read ret_msg.
		if (!ret_ok) {
			throw new Exception(msg);
		}
	}
	
	/**
	 * Uses its list_id argument rather than the field, and matches messages in both directions
	 * between the current user and uid.
	 */
	public void deleteListId(int list_id,int uid,int list_type){
		deleteSqlWhere("myUID='"+ChatUser.getUserId()+"' and list_id="+list_id);
		dao_msg.deleteSqlWhere("myUID='"+ChatUser.getUserId()+"' and ((sendUser='"+ChatUser.getUserId()+"' and recUser='"+uid+"') or (sendUser='"+uid+"' and recUser='"+ChatUser.getUserId()+"'))");
	}

}
