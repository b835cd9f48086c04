package com.torvero.yst.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库打开/关闭计数: 多个线程共用一个连接, 最后一个使用者关闭时才真正关闭
 */
public class DBManager {

	private static DBManager instance;

	private final DBHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	private DBManager(DBHelper helper) {
		mDatabaseHelper = helper;
	}

	/**
	 * 可重复调用; 传入另一个helper(换了Application)时才重新初始化
	 */
	public static synchronized void initializeInstance(DBHelper helper) {
		if (instance == null || instance.mDatabaseHelper != helper) {
			instance = new DBManager(helper);
		}
	}

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DBManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter <= 0) {
			mOpenCounter = 0;
			if (mDatabase != null) {
				mDatabase.close();
				mDatabase = null;
			}
		}
	}
}
