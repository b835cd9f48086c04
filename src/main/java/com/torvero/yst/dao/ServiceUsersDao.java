package com.torvero.yst.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.db.Yst_Pager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceUsers表dao
 *
 */
public class ServiceUsersDao extends Yst_BaseDao {
	/** 表名 */
	public final static String TABLE_NAME = "ServiceUsers";
	public final static String FIELDS = "myUID,opID,openfireId, name,userPhoto,tell,position"
			+ ",lastMsg,lastMsgDate,msgCnt,online, modifyDate";

	public ServiceUsersDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	public int pageIndex = 1;
	/**
	 * Total page count. analyseJson sets it from the response's pMax, and chat or tips results
	 * reset it to 1.
	 */
	public int pMax = 1;
	public String ret_err_msg = "";

	/**
	 * 网出返回数据结构
	 */
	public enum ResultType {
		LIST, CHAT, TIPS
	}

	public ResultType mResultType;
	List<String> jsonList = new ArrayList<String>();

	/**
	 * 新解析出来的数据,供后面使用
	 */
	List<ServiceUserBean> newData = new ArrayList<ServiceUserBean>();

	public List<ServiceUserBean> getNewData() {
		return newData;
	}

	public void exec() throws Exception {
		String url = "http://api.vendor.example/mobileapi.php";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "serviceList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("p", "" + pageIndex);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);

		String res = HttpJsonUtils.post(url, maps);
		ret_err_msg = "";
		debug("返回结果: " + res);

		if (isNotEmpty(res)) {
			// newData is cleared only when starting at page 1. Starting at a later page appends to
			// earlier results.
			if (pageIndex == 1) {
				newData.clear();
			}
			boolean parsed = analyseJson(res);

			// Pages 2..pMax are fetched only after page 1 parsed, and pMax comes from that
			// response.
			if (parsed) {
				for (int i = 2; i <= pMax; i++) {
					loadOtherPageData(i);
				}
			}

			// Compares this user's stored row count with the total entries across all fetched
			// pages.
			boolean chg = hasChg();
			if (chg) {
				error("本次返回记录总数和上次的不一样,需要重新删除再插入.");
				// Back up before deleting this user's rows; otherwise lastMsg, msgCnt, online and
				// lastMsgDate are lost when the rows are reinserted.
				backData();
				deleteSqlWhere("myUID='" + getUserNo() + "'");
			}
			insertTempToDb();
			if (chg) {
				// Restore only after insertTempToDb, because the update can only reach rows that
				// exist again.
				restoreData();
			}

		} else {
			// 没数据就不要显示在这里了
			deleteSqlWhere("myUID='" + getUserNo() + "'");

			error("");
		}
	}

	/**
	 * 判断返回记录总数和以前的存储记录是否有变
	 * 
	 * @throws Exception
	 */
	private boolean hasChg() throws Exception {
		String value = getValue("Select count(1) from " + TABLE_NAME
				+ " where myUID='" + getUserNo() + "'");
		// An empty count result counts as changed, forcing the backup, delete and restore path.
		if (isEmpty(value)) {
			return true;
		}
		int old_max = Integer.valueOf(value);
		int max = 0;
		// For example, pages of 10 and 4 entries give max 14. With 14 rows stored, no change is
		// reported.
		for (String data : jsonList) {
			JSONArray list = new JSONArray(data);
			max += list.length();
		}

		return old_max - max != 0;
	}

	private void insertTempToDb() throws JSONException {
		for (String list : jsonList) {
			analyseList(list);
		}
	}

	/**
	 * 总记录数变化了,刷新restoreData 从bak表里面,把其中的一些字段值恢复给主表
	 * 
	 * @throws Exception
	 */
	private void restoreData() throws Exception {
		// The openfireId subquery limits the update to rows that have a _bak counterpart. Other
		// rows keep their values instead of getting NULL from the correlated subqueries.
		String sql_update = "update "
				+ TABLE_NAME
				+ " set "
				+ "   lastMsg=(select lastMsg  from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ ", msgCnt= (select msgCnt   from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " , online= (select online   from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " , lastMsgDate=(select lastMsgDate from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " Where myUID='"
				+ getUserNo()
				+ "' "
				+ " and openfireId=(select openfireId  from "
				+ TABLE_NAME
				+ "_bak where  myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId=" + TABLE_NAME + ".openfireId )";
		execSQL(sql_update);

	}

	/**
	 * 总记录数变化了,先备份bak表里面的 依据openfireId把不存在的记录写入
	 * 
	 * @throws Exception
	 */
	public void backData() throws Exception {
		// Two steps: first copy rows missing from _bak, then refresh the four volatile fields of
		// rows already there. Afterwards _bak holds current values for every row of this user.
		String sql_new = "Insert into "
				+ TABLE_NAME
				+ "_bak"
				+ "("
				+ "myUID,opID,openfireId, name,userPhoto,tell,position, "
				+ " lastMsg,lastMsgDate,msgCnt,online"
				+ ") Select myUID,opID,openfireId, name,userPhoto,tell,position, "
				+ " lastMsg,lastMsgDate,msgCnt,online"
				+ " from "
				+ TABLE_NAME
				+ " a "
				+ "   Where myUID='"
				+ getUserNo()
				+ "' "
				+ "     and not exists(Select * from "
				+ TABLE_NAME
				+ "_bak b Where a.myUID=b.myUID and a.openfireId=b.openfireId) ";

		db.execSQL(sql_new);

		// 更新除了openfireId和openfireId
		String sql_update = "update "
				+ TABLE_NAME
				+ "_bak set "
				+ "   lastMsg=(select lastMsg  from "
				+ TABLE_NAME
				+ " where myUID="
				+ TABLE_NAME
				+ "_bak.myUID and openfireId="
				+ TABLE_NAME
				+ "_bak.openfireId) "
				+ ", msgCnt= (select msgCnt   from "
				+ TABLE_NAME
				+ " where myUID="
				+ TABLE_NAME
				+ "_bak.myUID and openfireId="
				+ TABLE_NAME
				+ "_bak.openfireId) "
				+ " , online= (select online   from "
				+ TABLE_NAME
				+ " where myUID="
				+ TABLE_NAME
				+ "_bak.myUID and openfireId="
				+ TABLE_NAME
				+ "_bak.openfireId) "
				+ " , lastMsgDate=(select lastMsgDate from "
				+ TABLE_NAME
				+ " where myUID="
				+ TABLE_NAME
				+ "_bak.myUID and openfireId="
				+ TABLE_NAME
				+ "_bak.openfireId) "
				+ " Where myUID='"
				+ getUserNo()
				+ "' "
				+ " and openfireId=(select openfireId  from "
				+ TABLE_NAME
				+ " where  myUID="
				+ TABLE_NAME
				+ "_bak.myUID and openfireId=" + TABLE_NAME + "_bak.openfireId )";

		execSQL(sql_update);
	}

	/**
	 * 加载第pageIndex页数据
	 * 
	 * @param pageIndex
	 * @throws Exception
	 */
	private void loadOtherPageData(int pageIndex) throws Exception {
		String url = "http://api.vendor.example/mobileapi.php";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "serviceList");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("p", "" + pageIndex);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);

		String res = HttpJsonUtils.post(url, maps);
		debug(pageIndex + "   返回结果: " + res);

		boolean parsed = analyseJson(res);
		if (!parsed) {
			error("_________此页加载失败哦:" + pageIndex);
		}

	}

	private void addSeanTest() {
		String vFields = "myUID,opID,openfireId, name,userPhoto,tell,position";
		Object[] objs = new Object[] { getUserNo(), "0", "demo_user", "demo_user", "",
				"12345678", "客服经理" };
		if (!exists("0")) {
			insertFieldValue(vFields, objs);
		}
	}

	private boolean analyseJson(String res) throws Exception {
		JSONObject json = new JSONObject(res);
		String data = "" + json.opt("data");
		// ""+opt never yields null: a missing "data" becomes "null", which fails the openfireId
		// check and throws with the status text.
		if (data == null || data.indexOf("openfireId") == -1) {
			String status = "" + json.opt("status");
			error("执行失败,result=" + status);
			ret_err_msg = status;
			throw new Exception(status);

		} else {
			JSONObject json_list = new JSONObject(data);

			String list = "" + json_list.opt("list");
			String chat = "" + json_list.opt("chat");
			// 总分页数
			String v_pMax = "" + json_list.opt("pMax");
			String type = "" + json_list.opt("type");

			if (isNotEmpty(v_pMax)) {
				pMax = Integer.valueOf(v_pMax);
				info("  最多页码:" + pMax);
			}

			// "tips" in type wins over chat. Chat counts only when it contains "[{", a non-empty
			// array of objects.
			if (isNotEmpty(type) && type.equals("tips")) {
				mResultType = ResultType.TIPS;
			} else if (isNotEmpty(chat) && chat.indexOf("[{") != -1) {
				mResultType = ResultType.CHAT;
			} else {
				mResultType = ResultType.LIST;
			}

			if (mResultType == ResultType.LIST) {
				// List.add returns true, so any queued list reports success.
				return jsonList.add(list);

			} else if (mResultType == ResultType.CHAT) {
				error("Chat类型调度方案,需要重新删除再插入.");
				// 其实可以判断是否有总记录数变化的
				// 数据全删了
				deleteSqlWhere("myUID='" + getUserNo() + "'");
				pMax = 1;
				return jsonList.add(chat);

			} else if (mResultType == ResultType.TIPS) {
				error("Tips类型调度方案,需要重新删除再插入.");
				// 数据全删了
				deleteSqlWhere("myUID='" + getUserNo() + "'");
				pMax = 1;
				return jsonList.add(chat);

			} else {
				error("执行失败,list is null");
				ret_err_msg = "执行失败,list is null";
				return false;
			}
		}
	}

	/**
	 * 解析列表数据
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private boolean analyseList(String data) throws JSONException {
		JSONArray list = new JSONArray(data);
		debug("  new data size:" + list.length());
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				analyseChild(json);
			}
			return true;

		} else {
			error("执行失败,data结构错误:" + data);
			ret_err_msg = data;
			return false;
		}
	}

	/**
	 * 解析子项
	 * 
	 * @param json
	 */
	private boolean analyseChild(JSONObject json) {
		String myUID = getUserNo();

		// opID is also read from "openfireId", so both columns hold the same value. The update
		// below matches on opID.
		String opID = "" + json.opt("openfireId");
		String openfireId = "" + json.opt("openfireId");
		String name = "" + json.opt("name");
		String userPhoto = "" + json.opt("userPhoto");
		String tell = "" + json.opt("tell");
		String position = "" + json.opt("position");
		String online = "" + json.opt("status");

		String modifyDate = DateUtils.formatDateTime(new Date());

		debug("    -->>" + opID + "," + openfireId + "," + name + ","
				+ userPhoto + ",");

		String vFields = "myUID,opID,openfireId, name,userPhoto,tell,position, online, modifyDate";
		Object[] objs = new Object[] { myUID, opID, openfireId, name,
				userPhoto, tell, position, online, modifyDate };
		// The update leaves lastMsg, msgCnt and lastMsgDate untouched.
		if (!exists(openfireId)) {
			insertFieldValue(vFields, objs);
		} else {
			// 存在就更新
			String sql = "Update "
					+ TABLE_NAME
					+ " set openfireId=?,name=?,userPhoto=?,tell=?,position=?,online=? "
					+ " Where myUID=? and opID=?";
			Object[] objs1 = new Object[] { openfireId, name, userPhoto, tell,
					position, online, myUID, opID };
			try {
				execSQL(sql, objs1);
			} catch (Exception e) {
				error(e);
			}
		}

		// 不管有没有跟新本地数据库，但同时需要添加到新数据中
		newData.add(new ServiceUserBean(opID, openfireId, name, userPhoto,
				tell, position, "", "", "0", "0"));

		return true;
	}

	public boolean exists(String openfireId) {

		return existsWhere(" myUID='" + getUserNo() + "' and openfireId="
				+ sqlText(openfireId) + " ");
	}

	/**
	 * Wraps the value in single quotes and doubles inner quotes: O'Brien becomes 'O''Brien'. A
	 * null becomes the quoted text 'null'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 获取分页数据
	 * 
	 * @param index
	 * @return
	 */
	public List<ServiceUserBean> getData(int index) {
		List<ServiceUserBean> res = new ArrayList<ServiceUserBean>();
		// 每页10条
		Yst_Pager pager = new Yst_Pager(TABLE_NAME, "_id", "myUID='"
				+ getUserNo() + "'",
				"online desc,lastMsgDate desc,_id", 10);
		String sql = pager.getSql(pageIndex);
		List<HashMap<String, String>> list = findList(sql);

		for (HashMap<String, String> maps : list) {
			String opID = db.getFieldValue(maps, "opID");
			String openfireId = db.getFieldValue(maps, "openfireId");

			String name = db.getFieldValue(maps, "name");
			String userPhoto = db.getFieldValue(maps, "userPhoto");

			String tell = db.getFieldValue(maps, "tell");
			String position = db.getFieldValue(maps, "position");
			String lastMsg = db.getFieldValue(maps, "lastMsg");
			String lastMsgDate = db.getFieldValue(maps, "lastMsgDate");
			String msgCnt = db.getFieldValue(maps, "msgCnt");
			String online = db.getFieldValue(maps, "online");

			res.add(new ServiceUserBean(opID, openfireId, name, userPhoto,
					tell, position, lastMsg, lastMsgDate, msgCnt, online));
		}
		return res;
	}

	/**
	 * 新消息用户加入提醒列表中
	 * 
	 * @param ofID
	 * @return
	 */
	public ServiceUserBean getNewUser(String ofID, String msgBody) {
		// lastMsg is set to msgBody; the other fields are copied from _bak. Only a row with a _bak
		// counterpart is updated. Failures are logged, and the current row, or null, is returned.
		String sql_update = "update "
				+ TABLE_NAME
				+ " set "
				+ "   lastMsg=? "
				+ ", msgCnt= (select msgCnt   from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " , online= (select online   from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " , lastMsgDate=(select lastMsgDate from "
				+ TABLE_NAME
				+ "_bak where myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId="
				+ TABLE_NAME
				+ ".openfireId) "
				+ " Where myUID='"
				+ getUserNo()
				+ "' "
				+ "  and openfireId=? "
				+ "  and openfireId=(select openfireId  from "
				+ TABLE_NAME
				+ "_bak where  myUID="
				+ TABLE_NAME
				+ ".myUID and openfireId=" + TABLE_NAME + ".openfireId )";
		try {
			execSQL(sql_update, new Object[] { msgBody, ofID });
		} catch (Exception e) {
			Lg.error(e);
		}
		return getUserBean(ofID);
	}

	/**
	 * 通过ofid获取用户
	 * 
	 * @param ofID
	 * @return 如果没有，会返回null
	 */
	public ServiceUserBean getUserBean(String ofID) {
		String sql = "Select * from ServiceUsers "
				+ "Where myUID='" + getUserNo() + "' and openfireId=" + sqlText(ofID)
				+ " order by online desc ";

		List<HashMap<String, String>> list = findList(sql);
		ServiceUserBean bean = null;
		// Rows are ordered online first, and only the first row is used.
		for (HashMap<String, String> maps : list) {
			String opID = db.getFieldValue(maps, "opID");
			String openfireId = db.getFieldValue(maps, "openfireId");

			String name = db.getFieldValue(maps, "name");
			String userPhoto = db.getFieldValue(maps, "userPhoto");

			String tell = db.getFieldValue(maps, "tell");
			String position = db.getFieldValue(maps, "position");
			String lastMsg = db.getFieldValue(maps, "lastMsg");
			String lastMsgDate = db.getFieldValue(maps, "lastMsgDate");
			String msgCnt = db.getFieldValue(maps, "msgCnt");
			String online = db.getFieldValue(maps, "online");

			bean = new ServiceUserBean(opID, openfireId, name, userPhoto, tell,
					position, lastMsg, lastMsgDate, msgCnt, online);
			break;
		}
		return bean;
	}

	/**
	 * 更新最新一条消息
	 * 
	 * @param msg
	 */
	public void updateLastMsg(String recUser, String msg, int num) {
		// num is concatenated into the SQL. ifnull makes a NULL count start at 0: NULL plus 3
		// gives 3.
		String sql = "Update ServiceUsers set lastMsg=?,msgCnt=ifnull(msgCnt,0)+"
				+ num
				+ ",lastMsgDate=? "
				+ " Where myUID=? and openfireId=?";
		Object[] objs = new Object[] { msg,
				DateUtils.formatDateTime(new Date()), getUserNo(), recUser };
		try {
			execSQL(sql, objs);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 修改在线状态
	 * 
	 * @param openfireId
	 * @param online
	 */
	public void updateOnline(String openfireId, boolean online) {

		String sql = "Update ServiceUsers set online=? "
				+ " Where myUID=? and openfireId=?";
		Object[] objs = new Object[] { iif(online), getUserNo(), openfireId };
		try {
			execSQL(sql, objs);
		} catch (Exception e) {
			error(e);
		}
	}

	private int iif(boolean flag) {
		return flag ? 1 : 0;
	}

	/**
	 * 清除消息数量
	 * 
	 * @param recUser
	 */
	public void clearMsgNum(String recUser) {
		// 先查询一次，看是否有数据，然后再判断是否清空最后一条
		String cnt = getValue("Select msgCnt from ServiceUsers " + "Where myUID='" + getUserNo() + "' and openfireId=" + sqlText(recUser) +
                " ");
		// Skips the update and the listener notification when there is no row or the count is
		// already "0".
		if (isNotEmpty(cnt) && !"0".equals(cnt)) {
			// 存在就更新，清除消息数量
			String sql = "Update ServiceUsers set msgCnt=0,lastMsgDate=?"
					+ " Where myUID=? and openfireId=?";
			Object[] objs = new Object[] { DateUtils.formatDateTime(new Date()),
					getUserNo(), recUser };
			try {
				execSQL(sql, objs);
			} catch (Exception e) {
				error(e);
			}

			ListenerManager.getInstance().notiChg_MsgChg(recUser, "", "0");
		}
	}

	/**
	 * 消息总数
	 */
	public int getCnt() {
		// Counts rows of all users, not only the current myUID.
		String sql = "Select count(1) from " + TABLE_NAME;
		String cnt = getValue(sql);
		return isEmpty(cnt) ? 0 : Integer.valueOf(cnt);
	}

}
