package com.torvero.yst.dao.sys;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;

/**
 * 系统参数表 sysParam(key,value)
 */
public class Yst_SysParamDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "sysParam";
	public static final String FIELDS = "key,value";

	private static Yst_SysParamDao mYst_SysParamDao;

	public static synchronized Yst_SysParamDao getInstance(Context context) {
		if (mYst_SysParamDao == null) {
			mYst_SysParamDao = new Yst_SysParamDao(context);
		}
		return mYst_SysParamDao;
	}

	public Yst_SysParamDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	@Override
	public String getParamFromDB(String key, String default_value) {
		initDb();
		return super.getParamFromDB(key, default_value);
	}

	@Override
	public void saveParamToDB(String key, String value) {
		initDb();
		super.saveParamToDB(key, value);
	}
}
