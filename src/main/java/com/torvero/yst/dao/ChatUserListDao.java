/*
 * Keeps a local table of chat contacts for each account. Every row is scoped by myUID, which is
 * the current getUserNo(), and rows are found by openfireId or opID. Rows are written by
 * insertUserInfo while the history and op-info DAOs parse server JSON, and updateLastMsg,
 * updateOnline and clearMsgNum then change counters and flags on those rows. After unread counts
 * change, the account's total is summed and pushed to BaseApi's no-read counter when one is
 * registered. Reads return ChatUserListBean objects, online contacts first, then newest message
 * first.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.db.Yst_Pager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatUserListDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "ChatUsersList";
	/**
	 * getUserBean also reads qq, email and otherText, which are not in this list, and getData
	 * pages by an _id column.
	 */
	public static final String FIELDS = "myUID,opID,openfireId, name,userPhoto,tell,position,lastMsg,lastMsgDate,msgCnt,online, modifyDate";

	public static ChatUserListDao mChatUserListDao;

	/**
	 * The Context passed on the first call is the one the shared instance keeps; contexts passed
	 * later are ignored.
	 */
	public static ChatUserListDao getIntance(Context context) {
		if (mChatUserListDao == null) {
			mChatUserListDao = new ChatUserListDao(context);
		}
		return mChatUserListDao;
	}

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		// Running this DAO does not read its own table; it runs the history-list fetch, whose
		// parser rewrites this table through its own ChatUserListDao instance.
		Chat_GetChatHisListDao.getIntance(context).exec();

	}

	private static String quote(String value) {
		// String.valueOf turns null into the text "null", so a null id is matched as that literal,
		// not as SQL NULL; sqlEscapeString adds single quotes and doubles inner ones, so O'Neil
		// becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public boolean exists(String openfireId) {
		return this.existsWhere(" myUID=" + quote(this.getUserNo()) + " and openfireId=" + quote(openfireId) + " ");
	}

	public boolean existsOpID(String opID) {
		return this.existsWhere(" myUID=" + quote(this.getUserNo()) + " and opID=" + quote(opID) + " ");
	}

	public boolean existsUName(String openfireId) {
		// True only when the row exists and its stored name is something other than the openfireId
		// itself.
		return this.existsWhere(" myUID=" + quote(this.getUserNo()) + " and openfireId=" + quote(openfireId) + " "
				+ "  and name<>" + quote(openfireId) + " ");
	}

	public void deleteOpId(String openfireId) {
		this.deleteSqlWhere(" myUID=" + quote(this.getUserNo()) + " and openfireId=" + quote(openfireId) + " ");
	}

	/**
	 * getData takes its page number from this field, not from its argument.
	 */
	public int pageIndex = 1;
	List<String> jsonList = new ArrayList<String>();

	public List<ChatUserListBean> getData(int index) {
		List<ChatUserListBean> res = new ArrayList<ChatUserListBean>();
		// Pages hold 100 rows, ordered online desc, then lastMsgDate desc, with _id last so rows
		// with equal keys keep a fixed order across pages.
		Yst_Pager pager = new Yst_Pager(TABLE_NAME, "_id", "myUID='" + getUserNo() + "'",
				"online desc,lastMsgDate desc," + "_id", 100);
		String sql = pager.getSql(pageIndex);
		List<HashMap<String, String>> list = findList(sql);
		String opID, openfireId, name, userPhoto, tell, position;
		String lastMsg, lastMsgDate, msgCnt, online;
		for (HashMap<String, String> maps : list) {
			opID = db.getFieldValue(maps, "opID");
			openfireId = db.getFieldValue(maps, "openfireId");
			name = db.getFieldValue(maps, "name");
			userPhoto = db.getFieldValue(maps, "userPhoto");
			tell = db.getFieldValue(maps, "tell");
			position = db.getFieldValue(maps, "position");
			lastMsg = db.getFieldValue(maps, "lastMsg");
			lastMsgDate = db.getFieldValue(maps, "lastMsgDate");
			msgCnt = db.getFieldValue(maps, "msgCnt");
			online = db.getFieldValue(maps, "online");
			// Drops a row whose openfireId is the user's own id, so users never see themselves in
			// the list.
			if (!openfireId.equals(getUserNo())) {
				res.add(new ChatUserListBean(opID, openfireId, name, userPhoto, tell, position, lastMsg, lastMsgDate,
						msgCnt, online));
			}
		}
		return res;
	}

	/**
	 * Returns a bean built from the first matching row, with qq, email and otherText also set, or
	 * null when no row matches.
	 */
	public ChatUserListBean getUserBean(String ofID) {
		ChatUserListBean bean = null;
		String sql = "Select * from " + TABLE_NAME + " Where myUID=" + quote(getUserNo()) + " and openfireId=" + quote(ofID)
				+ " order by online desc,lastMsgDate desc ";
		String opID, openfireId, name, userPhoto, tell, position;
		String lastMsg, lastMsgDate, msgCnt, online;

		String qq, email, otherText;

		List<HashMap<String, String>> list = this.findList(sql);
		for (HashMap<String, String> maps : list) {
			opID = db.getFieldValue(maps, "opID");
			openfireId = db.getFieldValue(maps, "openfireId");
			name = db.getFieldValue(maps, "name");
			userPhoto = db.getFieldValue(maps, "userPhoto");
			tell = db.getFieldValue(maps, "tell");
			position = db.getFieldValue(maps, "position");

			qq = db.getFieldValue(maps, "qq");
			email = db.getFieldValue(maps, "email");
			otherText = db.getFieldValue(maps, "otherText");
			lastMsg = db.getFieldValue(maps, "lastMsg");
			lastMsgDate = db.getFieldValue(maps, "lastMsgDate");
			msgCnt = db.getFieldValue(maps, "msgCnt");
			online = db.getFieldValue(maps, "online");
			bean = new ChatUserListBean(opID, openfireId, name, userPhoto, tell, position, lastMsg, lastMsgDate, msgCnt,
					online);
			bean.email = email;
			bean.qq = qq;
			bean.otherText = otherText;
			break;
		}
		return bean;
	}

	/**
	 * Inserts when this account has no row with the given opID, and otherwise updates the row
	 * matched by openfireId. On update, tell and position are overwritten with empty strings,
	 * while lastMsg, msgCnt and modifyDate are left unchanged.
	 */
	public void insertUserInfo(String opID, String openfireId, String name, String userPhoto, String status) {
		String myUID = getUserNo(), tell = "", position = "", online = status, modifyDate = DateUtils
				.formatDateTime(new Date());
		String vFields = "myUID,opID,openfireId, name,userPhoto,tell,position, online, modifyDate";
		Object[] objs = { myUID, opID, openfireId, name, userPhoto, tell, position, online, modifyDate };
		if (!this.existsOpID(opID)) {
			insertFieldValue(vFields, objs);
		} else {
			String sql = "Update " + TABLE_NAME + " set opID=?,name=?,userPhoto=?,tell=?,position=?,online=? "
					+ " Where myUID=? and openfireId=?";
			Object[] objs1 = { opID, name, userPhoto, tell, position, online, myUID, openfireId };
			try {
				this.execSQL(sql, objs1);
			} catch (Exception e) {
				Lg.error("insert error:" + "openfireId=" + openfireId + ",opID=" + opID + ",name=" + name);
				this.error(e);
			}
		}

	}

	public void updateLastMsg(String openfireId, String msg, int num) {
		// num is added to the stored count, and ifnull counts NULL as 0, so a NULL msgCnt with num
		// 3 becomes 3. With num 0, only lastMsg and lastMsgDate change, and no row changes if none
		// matches.
		String sql = "Update " + TABLE_NAME + " set lastMsg=?,msgCnt=ifnull(msgCnt,0)+" + num + ",lastMsgDate=? "
				+ " Where myUID=? and openfireId=?";
		Object[] objs = { msg, DateUtils.formatDateTime(new Date()), getUserNo(), openfireId };
		try {
			this.execSQL(sql, objs);
		} catch (Exception e) {
			this.error(e);
		}
		// Recomputes the account-wide total after the update and hands it to the registered
		// counter; this step is skipped when BaseApi has no instance or no counter.
		if (BaseApi.instance != null && BaseApi.instance.getDot2DotNoReadCount() != null) {
			int cnt = getTotalNoReadCount();
			this.debug("no read:" + cnt);
			BaseApi.instance.getDot2DotNoReadCount().setNoReadCount(cnt);
		}
	}

	/**
	 * Sums msgCnt over the account's rows with NULL counted as 0, so rows holding 2, NULL and 5
	 * give 7; the result is 0 when the value is empty or is not a whole number.
	 */
	private int getTotalNoReadCount() {
		int i = 0;
		String sql = "Select sum(ifnull(msgCnt,0)) from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' ";
		String value = this.getValue(sql);
		if (!isEmpty(value)) {
			try {
				i = Integer.valueOf(value);
			} catch (Exception e) {
			}
		}
		return i;
	}

	public void updateOnline(String openfireId, boolean online) {
		String sql = "Update " + TABLE_NAME + " set online=? " + " Where myUID=? and openfireId=?";
		// Stored as 1 or 0 so that "online desc" sorts online contacts first.
		Object[] objs = { iif(online), getUserNo(), openfireId };
		try {
			this.execSQL(sql, objs);
		} catch (Exception e) {
			this.error(e);
		}

	}

	private int iif(boolean b) {
		return b ? 1 : 0;
	}

	public void clearMsgNum(String recUser) {
		String cnt = getValue("Select msgCnt from " + TABLE_NAME + " Where myUID=" + quote(getUserNo())
				+ " and openfireId=" + quote(recUser) + " ");
		// The reset, the lastMsgDate refresh and the listener notice with count "0" happen only
		// when the row's count is non-empty and not "0". The total below is pushed either way.
		if (isNotEmpty(cnt) && !"0".equals(cnt)) {
			String sql = "Update " + TABLE_NAME + " set msgCnt=0,lastMsgDate=? "
					+ "Where myUID=? and openfireId=?";
			Object[] objs = { DateUtils.formatDateTime(new Date()), getUserNo(), recUser };
			try {
				this.execSQL(sql, objs);
			} catch (Exception e) {
				this.error(e);
			}
			ListenerManager.getInstance().notiChg_MsgChg(recUser, "", "0");
		}
		if (BaseApi.instance != null && BaseApi.instance.getDot2DotNoReadCount() != null) {
			int num = getTotalNoReadCount();
			this.debug("no read:" + num);
			BaseApi.instance.getDot2DotNoReadCount().setNoReadCount(num);
		}
	}

	public int getCnt() {
		// Counts every row of the account, including the user's own row, which getData filters
		// out.
		String sql = "Select count(1) from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' ";
		String cnt = getValue(sql);
		return isEmpty(cnt) ? 0 : Integer.valueOf(cnt);
	}
}
