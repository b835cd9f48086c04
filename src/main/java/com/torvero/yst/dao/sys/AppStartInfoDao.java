package com.torvero.yst.dao.sys;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP使用统计: 每天一行(启动次数、在前台的秒数)
 */
public class AppStartInfoDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "AppStartInfo";
	public static final String FIELDS = "startDate,startCnt,useSecond,modifyDate";

	private static AppStartInfoDao mAppStartInfoDao;

	/** 本次进入前台的时间(毫秒), 0为在后台 */
	private long mResumeTime = 0;

	public static synchronized AppStartInfoDao getInstance(Context context) {
		if (mAppStartInfoDao == null) {
			mAppStartInfoDao = new AppStartInfoDao(context.getApplicationContext() != null ? context
					.getApplicationContext() : context);
		}
		return mAppStartInfoDao;
	}

	public AppStartInfoDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/** 程序启动: 今天的启动次数加1, 开始计时 */
	public synchronized void onInitStart() {
		initDb();
		addToday(1, 0);
		mResumeTime = System.currentTimeMillis();
	}

	/** 进入前台: 开始计时 */
	public synchronized void onResume() {
		if (mResumeTime == 0) {
			mResumeTime = System.currentTimeMillis();
		}
	}

	/** 进入后台: 前台的秒数记入今天 */
	public synchronized void onPause() {
		if (mResumeTime > 0) {
			long second = (System.currentTimeMillis() - mResumeTime) / 1000;
			mResumeTime = 0;
			initDb();
			addToday(0, second);
		}
	}

	private void addToday(int cnt, long second) {
		String today = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd");
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		try {
			if (existsWhere("startDate=?", new String[] { today })) {
				execSQL("Update " + TABLE_NAME
						+ " set startCnt=ifnull(startCnt,0)+?, useSecond=ifnull(useSecond,0)+?, modifyDate=? Where startDate=?",
						new Object[] { cnt, second, modifyDate, today });
			} else {
				insert(new Object[] { today, cnt, second, modifyDate });
			}
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 每天的统计: [{"date":"2015-06-01","startCnt":"3","useSecond":"620"},...]
	 */
	public String getAppStartInfo() throws JSONException {
		initDb();
		JSONArray list = new JSONArray();
		ArrayList<HashMap<String, String>> rows = findList("Select * from " + TABLE_NAME + " order by startDate");
		for (HashMap<String, String> row : rows) {
			JSONObject item = new JSONObject();
			item.put("date", db.getFieldValue(row, "startDate"));
			item.put("startCnt", db.getFieldValue(row, "startCnt"));
			item.put("useSecond", db.getFieldValue(row, "useSecond"));
			list.put(item);
		}
		return list.toString();
	}
}
