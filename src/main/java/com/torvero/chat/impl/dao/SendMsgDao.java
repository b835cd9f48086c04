/*
 * Sends one chat message to either a single user or a group and keeps private message rows in the
 * local database. The list_type given to the constructor picks the route: "1" posts to the private
 * endpoint with the recipient in the payload and in the "to" parameter, any other value posts to
 * the group endpoint with touid as group_id. Both routes build the same typed JSON payload from
 * content, and the reply handling sets ret_ok and ret_msg and throws unless the result is "succ".
 * insertRecMsg and the updateHasRead overloads operate on the private message table.
 */
package com.torvero.chat.impl.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.loopj.android.http.RequestParams;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.yst.utils.DateUtils;
import com.torvero.ichat.utils.HttpJsonUtils;

import java.util.Date;

import org.json.JSONObject;

public class SendMsgDao extends ChatMsgListDao {
	static final String Const_pos_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=doPost&";
	static final String Const_group_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=sendGroupMsg&";

	public SendMsgDao(Context context, String list_type) {super(context);
	this.list_type=list_type;}
	
	//"1" 发送私聊消息，其他发送组聊天消息
	private String list_type="";
	public boolean ret_ok;
	public String ret_msg;
	
	/**
	 * Only duration starts as an empty string; msgId, content and touid stay null until the caller
	 * sets them, and they must be set before exec.
	 */
	public String msgId,content,touid,duration="";
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		JSONObject json=new JSONObject();
		RequestParams params=new RequestParams();
		String res;
		// A null list_type also takes the group branch, since only the exact string "1" selects
		// the private route.
		if ("1".equals(list_type)) {
			json.put("messageId",msgId);
			json.put("mtime",msgId);
			// Type is chosen in order: audio, then image, then plain text; only audio fills
			// duration, read from content.
			if (IChatProtol.isAudioFile(content)) {
				json.put("type","sound");
				json.put("content",IChatProtol.getAudioFile(content));
				json.put("duration",IChatProtol.getAudioTimes(content));
			}else if(IChatProtol.isImgFile(content)){
				json.put("type","img");
				json.put("content",IChatProtol.getImgFile(content));
				json.put("duration","");
			}else{
				json.put("type","str");
				json.put("content",content);
				json.put("duration","");
			}
			json.put("fromuid",ChatUser.getUserId()+"");
			// Only the private payload names the recipient inside the JSON; the group payload
			// relies on the group_id parameter.
			json.put("touid",touid);
			
			params.put("uid",ChatUser.getUserId()+"");
			params.put("content",json.toString());
			params.put("to",touid);
			
			// The parameters are sent as their key=value string form, with the endpoint URL
			// already ending in an ampersand.
			res=HttpJsonUtils.post(Const_pos_url, params.toString());
		}else{
			json.put("messageId",msgId);
			json.put("mtime",msgId);
			if (IChatProtol.isAudioFile(content)) {
				json.put("type","sound");
				json.put("content",IChatProtol.getAudioFile(content));
				json.put("duration",IChatProtol.getAudioTimes(content));
			}else if(IChatProtol.isImgFile(content)){
				json.put("type","img");
				json.put("content",IChatProtol.getImgFile(content));
				json.put("duration","");
			}else{
				json.put("type","str");
				json.put("content",content);
				json.put("duration","");
			}
			json.put("fromuid",ChatUser.getUserId()+"");
			
			params.put("uid",ChatUser.getUserId()+"");
			params.put("content",json.toString());
			params.put("group_id",touid);
			
			res=HttpJsonUtils.post(Const_group_url, params.toString());
		}
		// Both branches converge here, so reply parsing is shared whichever endpoint was used.
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>"+ret_json);
		String result=ret_json.optString("result");
		String info=ret_json.optString("info");
		String msg=ret_json.optString("msg");
		debug(result);debug(msg);debug(info);
		ret_ok="succ".equals(result);
		ret_msg=msg;
		// Fields are set before throwing, so ret_msg stays readable after a caught failure.
		if (!ret_ok) {
			throw new Exception(msg);
		}
	}
	

	public void insertRecMsg(String msgId,String from,String to,String msg,String type,String soundTime){
		// Computed by the inherited getDiffTime from sender and recipient before the row is built.
		int diffTime=getDiffTime(from,to);
		String vFields="myUID,"+
				"msgId,"+
				"sendUser,"+
				"recUser,"+
				"message, "+
				"type, "+
				"sendOK, "+
				"hasRec, "+
				"hasRead, "+
				"diffTime,"+
				"soundTime,"+
				"imgSoundType, "+
				"is_del, "+
				"modifyDate,"+
				"sumTime"+
				"";
		// Values match vFields by position, fifteen of each: type is fixed at 2, sendOK, hasRec
		// and hasRead are 1, imgSoundType 2, is_del 0, sumTime 0, and modifyDate is the current
		// time.
		Object vValues[]={ChatUser.getUserId(),
				msgId,
				from,
				to,
				msg,
				2,
				1,1,1,
				diffTime,
				soundTime,
				2,
				0,
				DateUtils.formatDateTime(new Date()),
				0
				};
		insertFieldValue(vFields, vValues);
	}

	/**
	 * Marks read every unread row owned by the current user whose recUser equals the given id.
	 */
	public void updateHasRead(String from){
		String sql="Update yst_ChatMsgList set hasRead=2 " +
				" Where myUID='"+ChatUser.getUserId()+"' " +
				"   and recUser="+sqlText(from)+" " +
				"    and hasRead<>2";
		try{
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * Filters by owner and msgId only; hasRead<>2 leaves rows already read untouched.
	 */
	public void updateHasRead(String from,String msgId){
		String sql="Update yst_ChatMsgList set hasRead=2 " +
				" Where myUID='"+ChatUser.getUserId()+"' " +
				"   and msgId="+sqlText(msgId)+" " +
				"    and hasRead<>2";
		try{
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * Quotes the value and doubles embedded single quotes; a null becomes the quoted text 'null'.
	 */
	private static String sqlText(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
