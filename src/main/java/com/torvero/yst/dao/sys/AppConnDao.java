package com.torvero.yst.dao.sys;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.XmlUtils;

/**
 * APP启动记录: 每次启动一行(启动时间、结束时间、使用秒数、当时的位置)
 */
public class AppConnDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "AppConn";
	public static final String FIELDS = "startTime,endTime,useSecond,location";

	public AppConnDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	private static long nowSecond() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 保存APP启动: 新加一行; 第一次启动时记下安装时间(秒)
	 */
	public void insertConn() {
		initDb();
		long now = nowSecond();
		insert(new Object[] { now, 0, 0, readLocation() });
		if (isEmpty(XmlUtils.getFromXml(context, Const.INSTALL_TIME, ""))) {
			XmlUtils.saveToXml(context, Const.INSTALL_TIME, "" + now);
		}
	}

	/**
	 * APP退出: 最后一次启动记上结束时间和使用秒数
	 */
	public void updateConn() {
		initDb();
		String id = getValue("Select max(_id) from " + TABLE_NAME);
		if (isEmpty(id)) {
			return;
		}
		long now = nowSecond();
		try {
			execSQL("Update " + TABLE_NAME + " set endTime=?, useSecond=?-startTime Where _id=?", new Object[] { now,
					now, id });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 最近一次记下的位置 "纬度,经度", 没有时为""
	 */
	public String getLastLocation() {
		initDb();
		return getValue("Select location from " + TABLE_NAME + " Where ifnull(location,'')<>'' order by _id desc limit 1");
	}

	/** 启动总次数 */
	public int getConnCnt() {
		initDb();
		return strToInt(getValue("Select count(1) from " + TABLE_NAME));
	}

	/** 本次启动到现在的秒数 */
	public long getCurUseSecond() {
		initDb();
		String start = getValue("Select startTime from " + TABLE_NAME + " order by _id desc limit 1");
		if (isEmpty(start)) {
			return 0;
		}
		try {
			return nowSecond() - Long.parseLong(start);
		} catch (NumberFormatException e) {
			error(e);
			return 0;
		}
	}

	/** 安装时间(秒) */
	public String getInstallTime() {
		return XmlUtils.getFromXml(context, Const.INSTALL_TIME, "");
	}

	/**
	 * 系统记下的最近位置(没有定位权限或没有位置时为"")
	 */
	private String readLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return "";
			}
			Location last = null;
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (last == null || loc.getTime() > last.getTime())) {
					last = loc;
				}
			}
			if (last != null) {
				return last.getLatitude() + "," + last.getLongitude();
			}
		} catch (Exception e) {
			error("getLastKnownLocation:" + e);
		}
		return "";
	}
}
