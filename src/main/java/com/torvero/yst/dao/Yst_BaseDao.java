/*
 * Base class for data-access objects that both call a remote JSON API and read or write one local
 * table. A subclass implements exec(), usually calling postData, which posts a form, passes the
 * reply's "data" to analyseData and its "status" to analyseStatus, and throws when the status
 * reports failure. loadData runs exec on a new thread, guarded by mIsBusy so one instance runs one
 * load at a time. It reports success, or a translated error text, to an IDaoCallback through a
 * Handler. Table helpers build SQL from mTableName and mFields and run it through the shared
 * Yst_DbUtil instance; saveLog sends error reports with app and device details cached in static
 * fields.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.db.DBHelper;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.db.Yst_DbUtil;
import com.torvero.yst.utils.ApkUtils;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.LogPost;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class Yst_BaseDao {

	/**
	 * Receives loadData's outcome: false with a message when busy, offline or failed, true with an
	 * empty string on success.
	 */
	public interface IDaoCallback {
		public void exec(boolean isSuccess, Object returnMsg);
	}

	public static final String base_url = UrlConst.BASE_URL;	// 基础地址

	protected Context context;
	protected String mTableName;
	protected String mFields;
	/**
	 * Volatile because it is set by the caller of loadData and cleared by the worker thread in
	 * finally, and later callers on any thread must see the reset.
	 */
	public volatile boolean mIsBusy;
	public Yst_DbUtil db;

	public Yst_BaseDao(Context context, String vTableName, String vFields) {
		this.context = context;
		this.mTableName = vTableName;
		this.mFields = vFields;
		db = Yst_DbUtil.getInstance();
	}

	/**
	 * Runs on the worker thread started by loadData; any exception it throws becomes the error
	 * text passed to the callback.
	 */
	abstract public void exec() throws Exception;

	public void loadData(final IDaoCallback callback) {
		debug("___loadData from remote>>>>>" + this.getClass().getSimpleName());

		// Checking and setting the flag under the instance lock stops two concurrent calls from
		// both starting a worker; the loser gets callback(false, "") at once.
		synchronized (this) {
			if (mIsBusy) {
				error("正在查询中,提交太过频繁!");
				if (callback != null) {
					callback.exec(false, "");
				}
				return;
			}
			mIsBusy = true;
		}

		if (!NetUtils.getInstance(context).isNetworkConnected()) {
			// Cleared here because no worker will start to clear it in finally.
			mIsBusy = false;
			error("本地网络没开!");
			if (callback != null) {
				callback.exec(false, "本地网络没开!");
			}
			return;
		}

		// Bound to the calling thread's Looper, so loadData must be called from a thread that has
		// one, such as the main thread; callbacks then run there. what 0 means success, and what 1
		// carries the error text in obj.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callback != null) {
					if (msg.what > 0) {
						callback.exec(false, msg.obj);
					} else {
						callback.exec(true, "");
					}
				}
			}
		};

		(new Thread() {
			@Override
			public void run() {
				try {
					// mIsBusy is set in loadData before the worker starts and cleared in finally,
					// so a throwing exec still releases it.
					exec();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					error(e);
					// Maps common connection failures to short messages by substring: an exception
					// text containing "timed out" or "Timeout" becomes the timeout message, and
					// "No route" becomes the network message; unmatched texts keep the exception's
					// toString.
					String msg = e + "";
					if (e == null) {
						msg = "未知异常";
					} else if (msg.indexOf("timed out") >= 0) {
						msg = "连接服务器超时!";
					} else if (msg.indexOf("Timeout") >= 0) {
						msg = "连接服务器超时!";
					} else if (msg.indexOf("refused") >= 0) {
						msg = "连接服务器异常!";
					} else if (msg.indexOf("No route") >= 0) {
						msg = "网络异常!";
					} else if (msg.indexOf("network") >= 0) {
						msg = "网络异常!";
					} else if (msg.indexOf("网络") >= 0) {
						msg = "网络异常!";
					}
					// The raw exception text is sent along with the translated message.
					saveLog(msg, "" + e);
					handler.sendMessage(handler.obtainMessage(1, msg));
				} finally {
					mIsBusy = false;
				}
			}
		}).start();

	}

	protected void postData(Map<String, String> maps) throws Exception {
		postData(maps, null);
	}

	/**
	 * A null or empty url falls back to base_url. The reply must parse as a JSON object. "data" is
	 * handled before "status", so analyseData still runs when the status then reports failure.
	 */
	protected void postData(Map<String, String> maps, String url) throws Exception {
		String res;
		if (url == null || url.length() == 0) {
			res = HttpJsonUtils.post(base_url, maps);
		} else {
			res = HttpJsonUtils.post(url, maps);
		}
		
		debug("返回结果: " + res);
		if (isNotEmpty(res)) {
			JSONObject json = new JSONObject(res);
			// opt returns null for a missing key, which concatenates to "null"; isEmpty treats
			// that as empty, so an absent key is skipped.
			String data = json.opt("data") + "";
			String status = json.opt("status") + "";
			debug("return data:" + data);
			if (!isEmpty(data)) {
				try {
					analyseData(data);
				} catch (Exception e) {
					Lg.error("解析错误>>>>>" + data);
					saveLog("data-解析错误", data + "");
					throw e;
				}
			}

			if (!isEmpty(status)) {
				try {
					analyseStatus(status);
				} catch (Exception e) {
					Lg.error("解析错误>>>>>" + status);
					saveLog("status-错误", status + "");
					throw e;
				}
			}

		} else {
			// An empty reply is only logged and not thrown, so loadData reports it as success.
			error("");
			saveLog("返回结果: ", res + "");
		}
	}

	/**
	 * The default only logs; subclasses override it to parse their payload.
	 */
	protected void analyseData(String data) throws Exception {
		error("____数据分析-data:" + data);
	}

	/**
	 * Only a succeed value of exactly "0" fails. {"succeed":1} passes, and so does a missing
	 * succeed, which reads as "null". error_desc becomes the exception message that loadData turns
	 * into the callback text.
	 */
	protected void analyseStatus(String status) throws Exception {
		JSONObject json_status = new JSONObject(status);

		String succeed;
		String error_code;
		String error_desc;

		succeed = json_status.opt("succeed") + "";
		error_code = json_status.opt("error_code") + "";
		error_desc = json_status.opt("error_desc") + "";

		debug("return succeed:" + succeed + "," + error_code + "," + error_desc);

		if ("0".equals(succeed)) {
			throw new Exception(error_desc);
		}
	}

	/** 模块接口共用的参数: 设备(viIden)、公司(comId)、访客(guestId)和时间(actionTime, 秒) */
	protected Map<String, String> guestParams() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		// Seconds, not milliseconds: 1234567 ms becomes "1234".
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		return maps;
	}

	protected void checkLogin() throws Exception {
		String userName = XmlUtils.getFromXml(context, "xmpp_loginUser", "");
		if (isEmpty(userName)) {
			throw new Exception("没注册成功!");
		}
	}

	public static final String CONST_Brand = "brand";
	public static final String CONST_Model = "model";
	public static final String CONST_PhoWidth = "phoWidth";
	public static final String CONST_PhoHeight = "phoHeight";
	/**
	 * Static, so the values are shared by every DAO instance; filled lazily from preferences by
	 * getBrand, getPhoneModel and getPhoneSize.
	 */
	protected static String mPhoWidth = null;
	protected static String mPhoHeight = null;
	protected static String mBrand = null;
	protected static String mModel = null;

	protected void execSQL(String sql) throws Exception {
		db.execSQL(sql);
	}

	protected void execSQL(String sql, Object[] objs) throws Exception {
		db.execSQL(sql, objs);
	}

	/** Makes sure the database is set up (the SDK may not have started yet, or the Application changed). */
	protected void initDb() {
		DBManager.initializeInstance(DBHelper.getHelper(context));
	}

	/**
	 * Initializes the DB manager before each query; a null result comes back as "".
	 */
	public synchronized String getValue(String sql) {
		DBManager.initializeInstance(DBHelper.getHelper(context));
		Object tmp = db.getValue(sql);
		return tmp != null ? tmp.toString() : "";
	}

	// 删除所有记录
	public void delete() {
		if (mTableName != null) {
			String sql = "Delete from " + mTableName;
			try {
				this.execSQL(sql);
			} catch (Exception e) {
				error(e);
			}
		}
	}

	public void deleteSqlWhere(String sqlWhere) {
		if (mTableName != null) {
			if (isEmpty(sqlWhere)) {
				delete();
			} else {
				String con = sqlWhere;
				// A condition already starting with "and" is appended as it is; otherwise " and "
				// is put in front, so "id=3" and "and id=3" give the same statement.
				if (!sqlWhere.toLowerCase().trim().startsWith("and")) {
					con = " and " + sqlWhere;
				}
				String sql = "Delete from " + mTableName + " Where 1=1 " + con;
				try {
					this.execSQL(sql);
				} catch (Exception e) {
					error(e);
				}
			}
		}
	}

	public boolean insert(Object[] objs) {
		if (mTableName == null) {
			return false;
		}
		// With mFields "a,b,c" this builds "Insert Into T(a,b,c) values(?,?,?)"; objs needs one
		// value per field, in that order.
		String sql = "Insert Into " + mTableName + "(" + mFields + ") values(" + getFieldParam(mFields) + ")";
		return insert(sql, objs);
	}

	/**
	 * On failure it logs the statement and its arguments and returns false instead of throwing.
	 */
	public boolean insert(String sql, Object[] objs) {
		try {
			db.execSQL(sql, objs);
			return true;
		} catch (Exception e) {
			error("____error:" + sql);
			printLn(objs);
			error(e);
			return false;
		}
	}

	private void printLn(Object[] objs) {
		for (Object item : objs) {
			debug(item + ", ");
		}
	}

	public void insertFieldValue(String vFields, Object[] objects) {
		String sql = "Insert Into " + mTableName + "(" + vFields + ") values(" + getFieldParam(vFields) + ")";
		try {
			db.execSQL(sql, objects);
		} catch (Exception e) {
			error("____error:" + sql);
			error(e);
		}
	}

	protected boolean existsWhere(String sqlWhere, String[] params) {
		String sql = "Select * from " + mTableName + " where 1=1";
		// sqlWhere must not be null; a leading "and" is kept, otherwise " and " is inserted.
		if (sqlWhere.trim().toLowerCase().startsWith("and")) {
			sql += " " + sqlWhere;
		} else {
			sql += " and " + sqlWhere;
		}

		Object tmp = db.getValue(sql, params);
		return tmp != null && tmp.toString().length() > 0;
	}

	public ArrayList<HashMap<String, String>> findList() {
		String sql = "Select * from " + mTableName;
		return db.findBySql(sql);
	}

	public ArrayList<HashMap<String, String>> findList(String sql) {
		return db.findBySql(sql);
	}

	public ArrayList<HashMap<String, String>> findListSqlWhere(String sqlWhere) {
		if (isEmpty(sqlWhere)) {
			return findList();
		} else {
			// Unlike the other where helpers, a condition without a leading "and" is used whole:
			// "id=3" gives "Where id=3", while "and id=3" gives "Where 1=1 and id=3".
			String s = sqlWhere.trim().toLowerCase().startsWith("and") ? " 1=1 " + sqlWhere : sqlWhere;
			String sql = "Select * from " + mTableName + " Where " + s;
			return db.findBySql(sql);
		}
	}

	/**
	 * Tries the key as given, then in upper case, and turns a literal "null" into "". If neither
	 * key is present but the key text appears anywhere in the JSON, ignoring case, it logs a
	 * design error.
	 */
	protected String getJsonValue(JSONObject json, String key) {
		String res = json.optString(key);
		if (isEmpty(res)) {
			if (json.has(key.toUpperCase())) {
				res = json.optString(key.toUpperCase());
			} else {
				if (json.toString().toUpperCase().indexOf(key.toUpperCase()) > -1) {
					error(json.toString() + " >>>getJsonValue/设计错误,没找到:" + key);
				}
			}
			if ("null".equals(res))
				res = "";
		} else {
			if ("null".equals(res))
				res = "";
		}
		return res;
	}

	/**
	 * A missing key is stored with the default so later reads find it; a DB error returns the
	 * default without storing it.
	 */
	protected String getParamFromDB(String key, String default_value) {
		String ret;
		// 单引号转义, 防止 SQL 注入
		String sql = "Select value From sysParam Where key='" + String.valueOf(key).replace("'", "''") + "'";
		try {
			Object tmp = db.getValue(sql);
			if (tmp != null) {
				ret = tmp.toString();
			} else {
				saveParamToDB(key, default_value);
				ret = default_value;
			}
		} catch (Exception e) {
			error("错误:" + e.getMessage());
			ret = default_value;
		}
		return ret;
	}

	protected void saveParamToDB(String key, String value) {
		// 单引号转义, 防止 SQL 注入
		String sql = "Select value From sysParam Where key='" + String.valueOf(key).replace("'", "''") + "'";
		try {
			boolean exists = db.exists(sql);
			if (!exists) {
				sql = "Insert Into sysParam(value,key) values(?,?)";
			} else {
				sql = "Update sysParam set value=? Where key=?";
			}
			// Value comes first and key second, matching the placeholder order of both the insert
			// and the update.
			Object[] objs = { value, key };
			db.execSQL(sql, objs);
			debug(" value=" + value + ",key=" + key);
		} catch (Exception e) {
			error("错误:" + e.getMessage());
		}
	}

	/**
	 * Case-insensitive lookup where the first match wins. A null value yields "null", and a
	 * missing name yields "" and is logged.
	 */
	protected String optString(Map<String, String> maps, String name) {
		String value = "";
		if (name == null) {
			return "";
		}

		if (maps == null || maps.size() == 0) {
			return "";
		}

		boolean flag = false;
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}

			String key = "" + entry.getKey();
			if (name.equalsIgnoreCase(key)) {
				flag = true;
				value = "" + entry.getValue();
				Lg.debug("    " + key + "=" + value);
				break;
			}
		}

		if (!flag) {
			error("__no find key=" + name);
		}
		return value;
	}

	public String getString(Cursor cursor, int columnIndex) {
		return db.getString(cursor, columnIndex);
	}

	public String getString(Cursor cursor, String columnName) {
		return db.getString(cursor, columnName);
	}

	/**
	 * One placeholder per comma-separated name: "a,b" gives "?,?", with substring(1) dropping the
	 * leading comma. An empty list gives "" and is logged.
	 */
	protected String getFieldParam(String mFields) {
		String res = "";
		if (!isEmpty(mFields)) {
			String[] params = mFields.split(",");
			StringBuilder sb = new StringBuilder();
			for (@SuppressWarnings("unused")
			String s : params) {
				sb.append(",?");
			}
			res = sb.substring(1);
		} else {
			error("mFields is null");
		}
		return res;
	}

	public boolean existsWhere(String sqlwhere) {
		if (sqlwhere == null) {
			return false;
		}
		String s = !sqlwhere.toLowerCase().trim().startsWith("and") ? " and " + sqlwhere : sqlwhere;
		// Selects the constant 1, so getValue returns "1" when any row matches and "" otherwise.
		String sql = "Select 1 from " + mTableName + " where 1=1 " + s + " limit 1";
		return isNotEmpty(getValue(sql));
	}

	/**
	 * Cached in the static Const.sta_userNo. It is read from preferences first, then from the
	 * sysParam key openfireId; if both are empty, "" is returned, the problem is logged and the
	 * lookup repeats on the next call.
	 */
	protected String getUserNo() {
		if (isEmpty(Const.sta_userNo)) {
			Const.sta_userNo = XmlUtils.getFromXml(context, "xmpp_loginUser", "");
			if (isEmpty(Const.sta_userNo)) {
				// 从数据库再去拿一次
				Const.sta_userNo = getParamFromDB("openfireId", "");
			}

			if (isEmpty(Const.sta_userNo)) {
				error("登录用户还没始化好! ");
			}
		}
		return Const.sta_userNo;
	}

	public String getAppName() {
		return ApkUtils.getPackageName(context);
	}

	public String getAppTitile() {
		return getAppName();
	}

	public String getBrand() {
		if (mBrand == null || "".equals(mBrand)) {
			// The current null or empty value is passed as the default, so the field stays null or
			// empty until the preference exists.
			mBrand = XmlUtils.getFromXml(context, CONST_Brand, mBrand);
		}
		return mBrand;
	}

	public String getPhoneModel() {
		if (mModel == null || "".equals(mModel)) {
			mModel = XmlUtils.getFromXml(context, CONST_Model, mModel);
		}
		return mModel;
	}

	public String getPhoneSize() {
		// Re-read when either dimension is missing or "0"; returns "width,height", for example
		// "1080,1920", or "0,0" when nothing is stored.
		if (mPhoWidth == null || "".equals(mPhoWidth) || "0".equals(mPhoWidth) || mPhoHeight == null || "".equals(mPhoHeight) || "0".equals(mPhoHeight)) {
			mPhoWidth = XmlUtils.getFromXml(context, CONST_PhoWidth, "0");
			mPhoHeight = XmlUtils.getFromXml(context, CONST_PhoHeight, "0");
		}
		return mPhoWidth + "," + mPhoHeight;
	}

	public void saveLog(String type, String msg) {
		String othInfo = "Version:" + ApkUtils.getAppVersionCode(context) + "," + ApkUtils.getAppVersionName(context) + ", PhoInfo:" + getBrand() + "," + getPhoneModel() + "," + getPhoneSize();
		AppConnDao appDao = new AppConnDao(context);
		// The type is cut to 30 characters, and a null type is sent as "null".
		String vtype = (type != null && type.length() > 30) ? type.substring(0, 30) : (type + "");
		LogPost.postMsg(context, vtype, msg + ", " + othInfo + ", local:" + appDao.getLastLocation());
	}

	/**
	 * Empty input, including the literal "null", returns "" without encoding.
	 */
	protected String encode(String s) {
		if (isEmpty(s)) {
			return "";
		}

		String value;
		try {
			value = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = "";
			error(e);
		}
		return value;
	}

	/**
	 * Empty input gives 0; non-numeric or out-of-range text such as "12a" also gives 0 after
	 * logging.
	 */
	protected int strToInt(String s) {
		int num = 0;
		if (!isEmpty(s)) {
			try {
				num = Integer.valueOf(s);
			} catch (Exception e) {
				Lg.error(e);
			}
		}
		return num;
	}

	protected boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Also true for whitespace-only text and for the literal "null", which is what opt(...) + ""
	 * yields for a missing key.
	 */
	protected boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0 || "null".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	protected String getMsg(int idString) {
		return context.getResources().getString(idString);
	}

	protected void debug(String msg) {
		Lg.debug(this.getClass().getSimpleName() + ">>>" + msg);
	}

	protected void info(String msg) {
		Lg.info(this.getClass().getSimpleName() + ">>>" + msg);
	}
	protected void error(String msg) {
		Lg.error(this.getClass().getSimpleName() + "____" + msg);
	}

	public void error(Exception e) {
		Lg.error(this.getClass().getSimpleName() + "____" + e);
		Lg.error(e);
	}
}
