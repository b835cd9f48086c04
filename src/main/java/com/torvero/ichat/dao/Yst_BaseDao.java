package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.yst.db.DBHelper;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.db.Yst_DbUtil;
import com.torvero.yst.utils.Lg;

/**
 * 私信模块 dao 的基类：沿用客服模块的 Yst_BaseDao（loadData、sql 工具、IDaoCallback），
 * 表建在同一个数据库里，当前用户取私信模块的 ChatConst.sta_userNo。
 */
public abstract class Yst_BaseDao extends com.torvero.yst.dao.Yst_BaseDao {

	/** 私信模块的表（_id 自增主键） */
	private static final String[] CREATE_SQLS = {
			"Create table if not exists " + ChatMsgListDao.TABLE_NAME
					+ "(_id integer primary key autoincrement,myUID text,msgId text,sendUser text,recUser text,"
					+ "message text,type integer,sendOK integer,hasRec integer,hasRead integer,diffTime integer,"
					+ "soundTime text,imgSoundType integer,is_del integer,modifyDate text,sumTime integer)",
			"Create table if not exists " + ChatGroupMsgListDao.TABLE_NAME
					+ "(_id integer primary key autoincrement,myUID text,msgId text,sendUser text,groupId text,"
					+ "sendUName text,sendUImg text,message text,type integer,sendOK integer,hasRec integer,"
					+ "hasRead integer,diffTime integer,soundTime text,imgSoundType integer,modifyDate text,sumTime integer)",
			"Create table if not exists " + ChatUserListDao.TABLE_NAME
					+ "(_id integer primary key autoincrement,myUID text,list_id text,sendUID text,sendUName text,"
					+ "sendUImg text,sendMsg text,sendDate text,msgCnt integer,listType text)" };

	/** 已建过表的数据库 */
	private static DBHelper sTablesHelper;

	public Yst_BaseDao(Context context, String vTableName, String vFields) {
		super(context, vTableName, vFields);
		initDb(context);
	}

	/**
	 * 打开数据库并建私信表，可重复调用
	 */
	public static synchronized void initDb(Context context) {
		DBHelper helper = DBHelper.getHelper(context);
		DBManager.initializeInstance(helper);
		if (sTablesHelper != helper) {
			Yst_DbUtil db = Yst_DbUtil.getInstance();
			for (String sql : CREATE_SQLS) {
				db.execSQL(sql);
			}
			sTablesHelper = helper;
		}
	}

	/**
	 * 当前登录用户的 uid
	 */
	@Override
	protected String getUserNo() {
		if (isEmpty(ChatConst.sta_userNo)) {
			ChatConst.sta_userNo = XmlUtils.getFromXml(context, XmlUtils.KEY_MY_HEAD_NO, "");
		}
		return ChatConst.sta_userNo;
	}

	/**
	 * 私信接口的错误只记在本地日志，不发往客服 SDK 的日志服务器
	 */
	@Override
	public void saveLog(String type, String msg) {
		Lg.error(this.getClass().getSimpleName() + "____" + type + ": " + msg);
	}
}
