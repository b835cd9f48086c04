package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 私信消息表（每行带 myUID，即所属的登录用户）。type：1 发出，2 收到。
 */
public class ChatMsgListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "yst_ChatMsgList";
	public static final String FIELDS = "myUID,msgId,sendUser,recUser,message,type,sendOK,hasRec,hasRead,"
			+ "diffTime,soundTime,imgSoundType,is_del,modifyDate,sumTime";

	public int mPageSize = 20;

	public ChatMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 与这两人之间上一条消息相差的秒数，没有上一条时为 9999
	 */
	public int getDiffTime(String sendUser, String recUser) {
		int i = 9999;
		Object last = db.getValue("Select modifyDate from " + TABLE_NAME + " Where myUID=?"
				+ " and ((sendUser=? and recUser=?) or (sendUser=? and recUser=?)) order by _id desc limit 1",
				new String[] { getUserNo(), String.valueOf(sendUser), String.valueOf(recUser),
						String.valueOf(recUser), String.valueOf(sendUser) });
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

	/**
	 * 记下一条发出的消息，sendOK 为 0，发送成功后由 updateSendOK 改为 1
	 */
	public void insertSendMsg(String msgId, String from, String to, String msg, String soundTime) {
		int diffTime = getDiffTime(from, to);
		Object[] values = { getUserNo(), msgId, from, to, msg, 1, 0, 0, 2, diffTime, soundTime,
				getImgSoundType(msg), 0, DateUtils.formatDateTime(new Date()), 0 };
		insertFieldValue(FIELDS, values);
	}

	/**
	 * 发送结果
	 */
	public void updateSendOK(String msgId, boolean ok) {
		try {
			execSQL("Update " + TABLE_NAME + " set sendOK=? Where myUID=? and msgId=?",
					new Object[] { ok ? 1 : 0, getUserNo(), msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 删除与 toUser 的全部消息
	 */
	public void deleteChat(String toUser) {
		String me = getUserNo();
		try {
			execSQL("Delete from " + TABLE_NAME + " Where myUID=?"
					+ " and ((sendUser=? and recUser=?) or (sendUser=? and recUser=?))",
					new Object[] { me, toUser, me, me, toUser });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 与 toUser 的消息，第 pageIndex 页（从 1 开始，每页 mPageSize 条，由新到旧分页），页内按时间先后排列
	 */
	public List<ChatMsgBean> getData(String toUser, int pageIndex) {
		String me = getUserNo();
		String sql = "Select * from " + TABLE_NAME + " Where myUID=? and ifnull(is_del,0)=0"
				+ " and ((sendUser=? and recUser=?) or (sendUser=? and recUser=?))"
				+ " order by _id desc limit " + mPageSize + " offset " + (Math.max(pageIndex, 1) - 1) * mPageSize;
		ArrayList<HashMap<String, String>> list = db.findBySql(sql,
				new String[] { me, String.valueOf(toUser), me, me, String.valueOf(toUser) });
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		for (HashMap<String, String> map : list) {
			res.add(toBean(map));
		}
		Collections.reverse(res);
		return res;
	}

	/**
	 * 按 msgId 取一条消息，没有时返回 null
	 */
	public ChatMsgBean getMsg(String msgId) {
		ArrayList<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where myUID=? and msgId=? order by _id desc limit 1", new String[] { getUserNo(), msgId });
		return list.isEmpty() ? null : toBean(list.get(0));
	}

	private ChatMsgBean toBean(HashMap<String, String> map) {
		return new ChatMsgBean(strToInt(db.getFieldValue(map, "_id")), db.getFieldValue(map, "msgId"),
				db.getFieldValue(map, "sendUser"), db.getFieldValue(map, "recUser"),
				db.getFieldValue(map, "message"), strToInt(db.getFieldValue(map, "type")),
				strToInt(db.getFieldValue(map, "sendOK")), strToInt(db.getFieldValue(map, "diffTime")),
				getImgSoundType(db.getFieldValue(map, "message")), toSeconds(db.getFieldValue(map, "soundTime")),
				db.getFieldValue(map, "modifyDate"), 0, strToInt(db.getFieldValue(map, "sumTime")), 0);
	}

	/**
	 * 普通消息为0，图片为1，语音为2
	 */
	protected int getImgSoundType(String message) {
		if (IChatProtol.isImgFile(message)) {
			return 1;
		} else if (IChatProtol.isAudioFile(message)) {
			return 2;
		}
		return 0;
	}

	/**
	 * 语音时长（可带小数，如 "2.6"）取整数秒
	 */
	private int toSeconds(String s) {
		if (isEmpty(s)) {
			return 0;
		}
		try {
			return (int) Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
