/*
 * Sends a chat message to a group and keeps group message rows in the local database. exec turns
 * content into a JSON payload whose type is chosen by the IChatProtol checks, wraps it with the
 * sender id and target group id, and posts the encoded parameters; the reply handling matches the
 * other request classes. insertRecMsg stores one message row, and the updateHasRead overloads mark
 * rows as read through escaped SQL.
 */
package com.torvero.chat.impl.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatGroupMsgListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.yst.utils.DateUtils;
import com.torvero.ichat.utils.HttpJsonUtils;

import java.util.Date;

import org.json.JSONObject;

public class SendGroupMsgDao extends ChatGroupMsgListDao {
	static final String Const_group_url=ChatConst.m_url_root+"?app=mobile&mod=User&act=sendGroupMsg&";

	public SendGroupMsgDao(Context context, String list_type) {super(context);
	this.list_type=list_type;}
	
	private String list_type="";
	public boolean ret_ok;
	public String ret_msg;
	
	/**
	 * Only duration starts as an empty string; msgId, content and touid stay null until the caller
	 * sets them.
	 */
	public String msgId,content,touid,duration="";
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		JSONObject json=new JSONObject();
		RequestParams params=new RequestParams();
		json.put("messageId",msgId);
		// mtime carries the same value as messageId.
		json.put("mtime",msgId);
		// Audio is tested first, then image, and anything else is sent as plain text; only audio
		// gets a non-empty duration.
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
		
		// RequestParams renders as a key=value string joined by ampersands, and that string is
		// sent as the body.
		String res=HttpJsonUtils.post(Const_group_url, params.toString());
		Log.e("sendGroupMsg",Const_group_url+params.toString());
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>"+ret_json);
		String result=ret_json.optString("result");
		String info=ret_json.optString("info");
		String msg=ret_json.optString("msg");
		debug(result);debug(msg);debug(info);
		ret_ok="succ".equals(result);
		ret_msg=msg;
		if (!ret_ok) {
			throw new Exception(msg);
		}
	}
	

	public void insertRecMsg(String msgId,String from,String to,String sendUName,String sendUImg,String msg,String type,String soundTime){
		// Computed by the inherited getDiffTime from the two ids before the row is built.
		int diffTime=getDiffTime(from,to);
		String vFields="myUID,"+
				"msgId,"+
				"sendUser,"+
				"groupId,"+
				"sendUName,sendUImg,"+
				"message, "+
				"type, "+
				"sendOK, "+
				"hasRec, "+
				"hasRead, "+
				"diffTime,"+
				"soundTime,"+
				"imgSoundType, "+
				"modifyDate,"+
				"sumTime"+
				"";
		
		// A message whose sender matches getUserNo() is stored with type 1; any other sender gives
		// type 2.
		String is_rec_me=from.equals(getUserNo())?"1":"2";
		// Values match vFields by position, sixteen of each: sendOK, hasRec and hasRead all become
		// 1, imgSoundType 2, sumTime 0, and modifyDate is the formatted current time.
		Object vValues[]={ChatUser.getUserId(),
				msgId,
				from,
				to,
				sendUName,
				sendUImg,
				msg,
				strToInt(is_rec_me),
				1,1,1,
				diffTime,
				soundTime,
				2,
				DateUtils.formatDateTime(new Date()),
				0
				};
		insertFieldValue(vFields, vValues);
	}

	/**
	 * Matches on groupId alone, so every stored row for that group is marked read regardless of
	 * owner.
	 */
	public void updateHasRead(String from){
		String sql="Update yst_ChatGroupMsgList set hasRead=2 " +
				" Where groupId="+sqlText(from)+" " +
				" ";
		try{
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * Matches by owner and msgId; the from argument is not part of the filter, and hasRead<>2
	 * leaves rows already read untouched.
	 */
	public void updateHasRead(String from,String msgId){
		String sql="Update yst_ChatGroupMsgList set hasRead=2 " +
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
	 * sqlEscapeString wraps the value in single quotes and doubles embedded quotes, so O'Neil
	 * becomes 'O''Neil'; String.valueOf turns null into the text null.
	 */
	private static String sqlText(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
