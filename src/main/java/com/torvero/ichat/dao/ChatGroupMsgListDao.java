package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.yst.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 群聊消息表（每行带 myUID，即所属的登录用户）
 */
public class ChatGroupMsgListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "yst_ChatGroupMsgList";
	public static final String FIELDS = "myUID,msgId,sendUser,groupId,sendUName,sendUImg,message,type,sendOK,"
			+ "hasRec,hasRead,diffTime,soundTime,imgSoundType,modifyDate,sumTime";

	public ChatGroupMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 与该群上一条消息相差的秒数，没有上一条时为 9999
	 */
	public int getDiffTime(String sendUser, String groupId) {
		int i = 9999;
		Object last = db.getValue("Select modifyDate from " + TABLE_NAME
				+ " Where myUID=? and groupId=? order by _id desc limit 1",
				new String[] { getUserNo(), String.valueOf(groupId) });
		if (last != null && !isEmpty(last.toString())) {
			try {
				Date lastDate = DateUtils.parseDateTime(last.toString());
				i = (int) DateUtils.getDiffSecond(DateUtils.now(), lastDate);
			} catch (ParseException e) {
				error(e);
			}
		}
		return i;
	}
}
