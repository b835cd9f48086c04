/*
 * Stores and queries chat messages for the current local user, whose number from getUserNo fills
 * myUID, so rows of different local users share one table. insertRecMsg and insertSendMsg work out
 * timing and media type and write the row through insertToDb. They then update the service-user
 * and recent-chat lists and notify listeners, with "1" for received and "0" for sent. Status
 * updates set sendOK, hasRec and hasRead by msgId, and the resend queries use those flags to find
 * unconfirmed outgoing messages. getData pages one conversation through a Yst_Pager built on first
 * use.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.db.Yst_Pager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.xmpp.ChatProtocol;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatMsgListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "ChatMsgList";
	public static final String FIELDS = "myUID,msgId,sendUser,recUser,message, type, sendOK, hasRec, hasRead, diffTime,"
			+ "soundTime,imgSoundType, modifyDate, sumTime, isGoods ";
	private ServiceUsersDao dao_serviceusers;
	private ChatUserListDao dao_chatuserlist;
	
	public ChatMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
		dao_serviceusers = new ServiceUsersDao(context);
		dao_chatuserlist = new ChatUserListDao(context);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String sqlStr(String value) {
		// Doubles single quotes so values can sit inside '...' literals, e.g. O'Neil becomes
		// O''Neil. A null stays null and then concatenates into the SQL as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 接收到消息
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 */
	public void insertRecMsg(String sendUser,String recUser,String message,String msgId){  
		int last_sumTime = getLastSumTime(sendUser, recUser);
		int diffTime = getDiffTime(sendUser, recUser);
		int imgSoundType = getSoundTypeValue(message);
		int soundTime = 0;
		// Audio (type 2) also stores its play time in seconds; every other type keeps 0.
		if(imgSoundType==2){
			soundTime = getAudioPlayTime(message);
		}
		// sumTime accumulates the gaps between consecutive messages with this peer. A previous 200
		// plus a 30-second gap gives 230. A gap over 60 seconds, including the 9999 returned for a
		// first message, restarts it at 0. A previous 290 plus a 20-second gap gives 310, which is
		// over 300, so it also resets to 0.
		int sumTime = last_sumTime + diffTime;
		if(diffTime>60){
			sumTime = 0;//间隔超过60秒,重新开始
		}
		if(sumTime>5*60){
			sumTime = 0;//累计时间超过5分钟,时间置零
		}
		super.debug("  diff time:" + diffTime + "/" + sumTime);
		int type = 2;
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		// Received rows get type 2, and sendOK is stored as 1 unless the message is an image file.
		this.insertToDb(sendUser, recUser, message, type,
				!ChatProtocol.isImgFile(message), modifyDate, 0, msgId, diffTime, soundTime,
				imgSoundType,sumTime);
		//服务号更新
		dao_serviceusers.updateLastMsg(sendUser, message, 1);
		// A sender not yet in the recent-chat list is added before its last message is updated.
		// Its uid is the MD5 of comId plus the sender.
		if(!dao_chatuserlist.exists(sendUser)){
			String uid = Md5Util.getMD5Str(Const.comId + sendUser);
			dao_chatuserlist.insertUserInfo(uid, sendUser, sendUser, "", "1");
		}
		dao_chatuserlist.updateLastMsg(sendUser, message, 1);
		ListenerManager.getInstance().notiChg_MsgChg(sendUser, message, "1");
	}
	
	/**
	 * 发送消息
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 * @param sendOK
	 */
	public void insertSendMsg(String sendUser,String recUser,String message,String msgId,boolean sendOK){
		int last_sumTime = getLastSumTime(sendUser, recUser);
		int diffTime = getDiffTime(sendUser, recUser);
		int imgSoundType = getSoundTypeValue(message);
		int soundTime = 0;
		if(imgSoundType==2){
			soundTime = getAudioPlayTime(message);
		}
		int sumTime = last_sumTime + diffTime;
		if(diffTime>60){
			sumTime = 0;//间隔超过60秒,重新开始
		}
		if(sumTime>5*60){
			sumTime = 0;//累计时间超过5分钟,时间置零
		}
		super.debug("  diff time:" + diffTime + "/" + sumTime);
		// Sent rows get type 1, and both lists are updated under the receiver, since the receiver
		// is the peer in this conversation.
		int type = 1;
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		this.insertToDb(sendUser, recUser, message, type,
				sendOK, modifyDate, 0, msgId, diffTime, soundTime,
				imgSoundType, sumTime);
		//=====最后一条消息变了,刷新最后一条消息
		dao_serviceusers.updateLastMsg(recUser, message, 0);
		//最近消息
		dao_chatuserlist.updateLastMsg(recUser, message, 0);
		
		ListenerManager.getInstance().notiChg_MsgChg(recUser, message, "0");
	}
	
	/**
	 * 添加一条数据到table中(接收消息改调用insertRecMsg方法)
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param type
	 * @param sendOK
	 * @param modifyDate
	 * @param hasRead
	 * @param msgId
	 * @param diffTime
	 * @param soundTime
	 * @param imgSoundType
	 * @param sumTime
	 */
	public void insertToDb(String sendUser,String recUser,String message,int type,boolean sendOK,
			String modifyDate,int hasRead,String msgId,int diffTime,int soundTime,int imgSoundType,int sumTime){
		// A msgId already stored for this myUID is only logged, not inserted, so a message
		// delivered twice is stored once. hasRec always starts at 0, and isGoods is not written
		// here.
		if(!existsMsgId(msgId)){
			//信息
			String fields = "myUID,msgId,sendUser, recUser, message,  type, sendOK, hasRec, hasRead, diffTime, soundTime, imgSoundType, modifyDate, sumTime";
			Object[] objs = new Object[]{
					getUserNo(),msgId,sendUser,recUser,message,type,iif(sendOK,1,0),0,hasRead,diffTime, soundTime, imgSoundType, modifyDate, sumTime};
			insertFieldValue(fields, objs);
		}else{
			error("_______________>>>>>>>>出现相同id的信息:" + message + "," + msgId);
		}
	}
	/**
	 * 是否有与某人的聊天记录
	 * @param uid
	 * @return
	 */
	public boolean existsUsername(String uid){
		// True when any row of this local user has uid as sender or receiver; the result of
		// getValue is only checked for emptiness.
		String sql = "Select * from "+TABLE_NAME +" Where myUID='" + getUserNo() +
				"'  and (sendUser='" + sqlStr(uid) + "' or recUser='"+sqlStr(uid)+"') ";
		String res = getValue(sql);
		return !isEmpty(res);
	}
	
	public boolean existsMsgId(String msgId){
		String sql = "Select * from "+TABLE_NAME +" Where myUID='" + getUserNo() +"'  and msgId='" + sqlStr(msgId) + "' limit 1";
		String res = getValue(sql);
		return !isEmpty(res);
	}
	
	public void updateErrorMsg(String msgId){
		// Marks the message as failed for this local user only.
		final String sql = "Update "+TABLE_NAME+" set sendOK=0  Where myUID='" + getUserNo() +"' and msgId='"+sqlStr(msgId)+"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 此方法适合发送端，接受成功后调用 接收 到发送成功的确认时调用
	 * @param msgId
	 */
	public void updateSucessMsgToDb(String msgId) {
		// Unlike updateErrorMsg, this update and the next two match by msgId alone, across every
		// myUID.
		final String sql = "Update "+TABLE_NAME+" set hasRec=1,sendOK=1 Where msgId='"+sqlStr(msgId)+"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 对方接受成功
	 * @param msgId
	 */
	public void updateHasRec(String msgId) {
		final String sql = "Update "+TABLE_NAME+" set hasRec=1 Where msgId='"+sqlStr(msgId)+"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 发送成功
	 * @param msgId
	 */
	public void updateSendStatus(String msgId) {
		final String sql = "Update "+TABLE_NAME+" set sendOK=1 Where msgId='"+sqlStr(msgId)+"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 设为已读,msgId为"0"时全部未读设为已读
	 * @param msgId
	 * @param hasRead
	 */
	public void updateReadStatus(String msgId, int hasRead) {
		String sql = "Update "+TABLE_NAME+" set hasRead=1 Where myUID='" + getUserNo()+"' and msgId='"+sqlStr(msgId)+"' ";
		if("0".equals(msgId)){
			sql = "Update "+TABLE_NAME+" set hasRead=1 Where myUID='" + getUserNo()+"' and hasRead=0 ";
		}
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 获取未读信息
	 * ,对方发给他的未读消息
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNoReadMsg(String chatToUserNo) {
		// Only received rows (type 2) from this peer to the local user; each map holds _id and
		// msgId.
		String sql = "Select _id,msgId from "+TABLE_NAME+" Where myUID='" + getUserNo() +
				"'   and type=2 and hasRead=0 and sendUser='"+sqlStr(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";
		return findList(sql);
	}
	/**
	 * 检测是否需要重发
	 * 自条件:有自己未读的消息(对方发送消息之后)
	 * @return
	 */
	public String chkNeedResendMsg(String chatToUserNo) {
		String minId  = null;
		// Finds the smallest _id among unread messages the local user sent to this peer. min()
		// yields a single row, which is empty when there are none.
		String sql = "Select min(_id) from "+TABLE_NAME+" Where myUID='" + getUserNo() +"'" +
						" and type=1   and hasRead=0 and sendUser='"+getUserNo()+"'  and recUser='"+sqlStr(chatToUserNo)+"' limit 20";
		minId = getValue(sql);
		super.debug(minId);
		if(isEmpty(minId)){
			minId = null;
		}else{
			// Checks whether the peer wrote anything after that message.
			sql = "Select * from "+TABLE_NAME+" Where myUID='" + getUserNo() +"' and _id>"+minId + "  and sendUser='"+sqlStr(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";
			String res = getValue(sql);
			// With no reply from the peer, a resend is still signalled if a later message of the
			// local user was read. For example, own ids 5 unread and 7 read return "5", while 5
			// unread alone with no reply returns null.
			if(!isNotEmpty(res)){
				//没有用户之前发的消息(用户发之前发的消息,是用来判断要不要再发)
				sql = "Select * from "+TABLE_NAME+" Where myUID='" + getUserNo() +"' and _id>"+minId + " and sendUser='"+getUserNo()+"' and recUser='"+sqlStr(chatToUserNo)+"' and hasRead=1 ";
				res = getValue(sql);
				if(!isNotEmpty(res)){
					minId = null;
				}
			}
		}
		return minId;
	}	
	/**
	 * 获取需要重发的信息
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo,String minId) {
		// minId goes into the SQL unquoted and inclusive, so it must be the numeric id from
		// chkNeedResendMsg; at most 20 rows come back.
		String sql = "Select * from "+TABLE_NAME+" Where myUID='" + getUserNo() +"' and _id>="+minId +
				"   and type=1 and hasRead=0 and sendUser='"+getUserNo()+"'  and recUser='"+sqlStr(chatToUserNo)+"' limit 20";
		return findList(sql);
	}	
	/**
	 * 清空所有数据
	 */
	public void clearAllMsg() {
		// Deletes only this local user's rows.
		final String sql = "Delete from "+TABLE_NAME+"  Where myUID='" + getUserNo() +"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 获取对方未接收、需要重发的信息
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo) {
		ArrayList<HashMap<String, String>> list;
		String minId  = null;
		//最小id
		String sql = "Select min(_id) from "+TABLE_NAME+" Where myUID='" + getUserNo() +"' " +
						" and sendUser='"+getUserNo()+"'  " +
						" and recUser='"+sqlStr(chatToUserNo)+"'  and ifnull(hasRec,0)=0 ";
		// This query tests hasRec rather than hasRead, counting a null hasRec as 0. When no such
		// row exists the method returns null rather than an empty list, so callers must check for
		// null.
		minId = getValue(sql);
		super.debug(minId);
		if(isEmpty(minId)){
			minId = null;
			list = null;
		}else{
			sql = "Select * from "+TABLE_NAME+" " +
					" Where myUID='" + getUserNo() +"'  and _id>="+minId + " and sendUser='"+getUserNo()+"'   " +
					"and recUser='"+sqlStr(chatToUserNo)+"'  and ifnull(hasRec,0)=0  limit 20";
			list = findList(sql);
		}
		return list;
	}

	/**
	 * 普通消息为0，图片为1，语音为2，位置为3，视频为4
	 * @param message
	 * @return
	 */
	private int getSoundTypeValue(String message) {
		// The checks run in this order, so a message that matches more than one kind takes the
		// first match: image, then audio, map position, then video.
		int imgSoundType = 0;
		if (ChatProtocol.isImgFile(message)) {
			imgSoundType = 1;
		} else if (ChatProtocol.isAudioFile(message)) {
			imgSoundType = 2;
		}else if(ChatProtocol.isMapPos(message)){
			imgSoundType = 3; 
		}else if(ChatProtocol.isVideoFile(message)){
			imgSoundType = 4;
		}
		return imgSoundType;
	}
	/**
	 * 获取与上一条信息相差的秒数
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	public int getDiffTime(String sendUser, String recUser) {
		// 9999 marks either no previous message or an unparseable date, and it is well over the
		// 60-second reset limit used by the insert methods.
		int i = 9999;
		String sLastDate = getLastDate(sendUser, recUser);
		if (!isEmpty(sLastDate)) {
			Date _lastDate;
			try {
				_lastDate = DateUtils.parseDateTime(sLastDate);
			} catch (ParseException e) {
				error(e);
				return i;
			}
			// Seconds between now and the last message's modifyDate, as DateUtils.getDiffSecond
			// reports them, narrowed to int.
			long diff = DateUtils.getDiffSecond(DateUtils.now(), _lastDate);
			i = (int) diff;
		}
		return i;
	}
	/**
	 *  和此人，最近一次的信息的日期 以个人为单位  
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	private String getLastDate(String sendUser, String recUser) {
		
				// Matches both directions of the conversation and takes the newest row by _id, not
				// by date.
				String sql = "Select modifyDate " 
				+ " from "+TABLE_NAME+" Where myUID='" + getUserNo() +"' "
				+ " and ( (sendUser='"+sqlStr(sendUser)+"' and recUser='"+sqlStr(recUser)+"') "
				+ " or (recUser='"+sqlStr(sendUser)+"' and sendUser='"+sqlStr(recUser)+"') "
				+ " ) "
				+ " order by _id desc limit 1";
		return getValue(sql);
	}
	/**
	 * 以个人为单位
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	public int getLastSumTime(String sendUser, String recUser) {
		String sql = "Select sumTime from "+TABLE_NAME+" Where myUID='" + getUserNo() +"'" +
				" and" +
				" ( (sendUser='"+sqlStr(sendUser)+"' and recUser='"+sqlStr(recUser)+"') or (recUser='"+sqlStr(sendUser)+"' and sendUser='"+sqlStr(recUser)+"') )" +
				"   order by _id desc limit 1";
		String value = getValue(sql);
		int iSumTime = 0;
		// A missing or empty value gives 0; any other value must be an integer string, or
		// Integer.valueOf throws.
		if(value!=null&&value.length()!=0){
			iSumTime = Integer.valueOf(value);
		}
		return iSumTime;
	}
	
	/**
	 * 获得音频的播放时间
	 * @param msg
	 * @return
	 */
	private int getAudioPlayTime(String msg){		
		int times = 0;
		String res = ChatProtocol.getAudioTimes(msg);
		// Empty play-time text leaves 0, and non-numeric text is logged and also leaves 0.
		if(!isEmpty(res)){
			try{
				times = Integer.valueOf(res);
			}catch(Exception ex){
				Lg.error(ex);
			}
		}
		return times;
	}
	
	/**
	 * Returns i when value is true, else j; used to store booleans as 1 or 0.
	 */
	private int iif(boolean value,int i,int j){
		int res = i;
		if(!value){
			res = j;
		}
		return res;
	}
	
	/**
	 * Rows per page, read only when the pager is first built.
	 */
	public int mPageSize = 20;
	Yst_Pager pager;
	
	/**
	 * 根据用户提取数据
	 */
	public List<ChatMsgBean> getData(String toChatUserNo,int pageIndex) {
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		String sqlWhere = 
				" myUID='"+getUserNo()+"' and  "
						+ " ( ( sendUser='"+sqlStr(toChatUserNo)+"' and recUser='"+getUserNo() +"' ) or " 
						 + "   ( recUser='"+sqlStr(toChatUserNo)+"'  and sendUser='"+getUserNo() +"') ) ";
		// The pager is built once, with this first call's peer in its filter, and reused
		// afterwards, so one instance pages a single conversation.
		if(pager==null){
			pager = new Yst_Pager(TABLE_NAME, "_id", sqlWhere, "_id desc",mPageSize);
		}
		String sql = pager.getSql(pageIndex);
		List<HashMap<String,String>> list = findList(sql);
		for (HashMap<String, String> map : list) {
			String _id =  db.getFieldValue(map, "_id");
			String msgId = db.getFieldValue(map, "msgId");
			String sendUser = db.getFieldValue(map, "sendUser");
			String recUser = db.getFieldValue(map, "recUser");
			String message = db.getFieldValue(map, "message");
			String type = db.getFieldValue(map, "type");
			String sendOK = db.getFieldValue(map, "sendOK");
			String diffTime = db.getFieldValue(map, "diffTime");
			String sumTime = db.getFieldValue(map, "sumTime");
			String imgSoundType = db.getFieldValue(map, "imgSoundType");
			String soundTime = db.getFieldValue(map, "soundTime");
			String modifyDate = db.getFieldValue(map, "modifyDate");
			String isGoods = db.getFieldValue(map, "isGoods");
			int iSumTime = 0;
			if(isNotEmpty(sumTime))
				iSumTime = Integer.valueOf(sumTime);
			// hasRead is always passed as 0. sumTime is parsed with Integer.valueOf and the other
			// numbers with strToInt.
			res.add(new ChatMsgBean(strToInt(_id),msgId, sendUser, recUser, message, strToInt(type),strToInt( sendOK), strToInt(diffTime),strToInt( imgSoundType),strToInt( soundTime), modifyDate, 0, iSumTime,strToInt(isGoods)));
		}
		// Pages come out newest first (_id desc) and are re-sorted ascending for display; e.g.
		// page ids 30 down to 11 are returned as 11 up to 30.
		Collections.sort(res, new Comparator<ChatMsgBean>() {
			public int compare(ChatMsgBean c1,ChatMsgBean c2) {
				return c1._id-c2._id;
			}
		});
		return res;
	}	
}
