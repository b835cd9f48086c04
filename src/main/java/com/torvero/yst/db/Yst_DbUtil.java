package com.torvero.yst.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * sql执行工具: 每次操作从DBManager打开连接, 用完关闭(计数). DBManager要先initializeInstance.
 */
public class Yst_DbUtil {

	private static Yst_DbUtil instance;

	public static synchronized Yst_DbUtil getInstance() {
		if (instance == null) {
			instance = new Yst_DbUtil();
		}
		return instance;
	}

	private Yst_DbUtil() {
	}


	public void execSQL(String sql) {
		DBManager manager = DBManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		try {
			db.execSQL(sql);
		} finally {
			manager.closeDatabase();
		}
	}

	public void execSQL(String sql, Object[] objs) {
		DBManager manager = DBManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		try {
			db.execSQL(sql, objs == null ? new Object[0] : objs);
		} finally {
			manager.closeDatabase();
		}
	}

	/**
	 * 第一行第一列的值, 没有记录时返回null
	 */
	public Object getValue(String sql) {
		return getValue(sql, null);
	}

	public Object getValue(String sql, String[] params) {
		DBManager manager = DBManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			manager.closeDatabase();
		}
	}

	public boolean exists(String sql) {
		DBManager manager = DBManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			manager.closeDatabase();
		}
	}

	public ArrayList<HashMap<String, String>> findBySql(String sql) {
		return findBySql(sql, null);
	}

	/**
	 * 每行一个map: 列名 -> 值(NULL为"")
	 */
	public ArrayList<HashMap<String, String>> findBySql(String sql, String[] params) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		DBManager manager = DBManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, params);
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					map.put(names[i], getString(cursor, i));
				}
				list.add(map);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			manager.closeDatabase();
		}
		return list;
	}

	public String getString(Cursor cursor, int columnIndex) {
		if (columnIndex < 0) {
			return "";
		}
		String value = cursor.getString(columnIndex);
		return value == null ? "" : value;
	}

	public String getString(Cursor cursor, String columnName) {
		return getString(cursor, cursor.getColumnIndex(columnName));
	}

	/**
	 * 取map中的值, 列名不分大小写; 没有时返回""
	 */
	public String getFieldValue(HashMap<String, String> map, String key) {
		if (map == null || key == null) {
			return "";
		}
		String value = map.get(key);
		if (value == null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (key.equalsIgnoreCase(entry.getKey())) {
					value = entry.getValue();
					break;
				}
			}
		}
		return value == null ? "" : value;
	}
}
