package com.torvero.yst.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.Faq_TitleDao;
import com.torvero.yst.dao.Faq_work_replyDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.UserInfoDao;
import com.torvero.yst.dao.goods.GlobalGoodsRuleDao;
import com.torvero.yst.dao.goods.GoodsInfoDao;
import com.torvero.yst.dao.goods.GoodsRuleDao;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.dao.sys.Yst_SysParamDao;
import com.torvero.yst.utils.Lg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据库: 每个dao一张表, 表名和字段取自各dao的TABLE_NAME/FIELDS, 另加自增主键_id
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "yst_sdk.db";
	public static final int DB_VERSION = 1;

	/** 数字字段(计数、状态、秒数), 其余字段为text */
	private static final Set<String> INT_FIELDS = new HashSet<String>(Arrays.asList("type", "sendOK", "hasRec",
			"hasRead", "diffTime", "soundTime", "imgSoundType", "sumTime", "isGoods", "msgCnt", "online", "startCnt",
			"useSecond", "startTime", "endTime", "sumTimes", "diffSecond", "sumSecond", "time", "num"));

	/** 表名, 字段 */
	private static final String[][] TABLES = {
			{ ChatMsgListDao.TABLE_NAME, ChatMsgListDao.FIELDS },
			{ ChatUserListDao.TABLE_NAME, ChatUserListDao.FIELDS },
			{ ServiceUsersDao.TABLE_NAME, ServiceUsersDao.FIELDS },
			// ServiceUsersDao.backData/restoreData 用的备份表
			{ ServiceUsersDao.TABLE_NAME + "_bak", ServiceUsersDao.FIELDS },
			{ UserInfoDao.TABLE_NAME, UserInfoDao.FIELDS },
			{ Yst_SysParamDao.TABLE_NAME, Yst_SysParamDao.FIELDS },
			{ AppConnDao.TABLE_NAME, AppConnDao.FIELDS },
			{ AppStartInfoDao.TABLE_NAME, AppStartInfoDao.FIELDS },
			{ Faq_TitleDao.TABLE_NAME, Faq_TitleDao.FIELDS },
			{ Faq_DtlDao.TABLE_NAME, Faq_DtlDao.FIELDS },
			{ Faq_work_replyDao.TABLE_NAME, Faq_work_replyDao.FIELDS },
			{ GoodsInfoDao.TABLE_NAME, GoodsInfoDao.FIELDS },
			{ GoodsRuleDao.TABLE_NAME, GoodsRuleDao.FIELDS },
			{ GlobalGoodsRuleDao.TABLE_NAME, GlobalGoodsRuleDao.FIELDS } };

	private static DBHelper mHelper;
	private final Context mContext;

	/**
	 * 同一个Application共用一个helper; 换了Application(进程重建)时重新建一个
	 */
	public static synchronized DBHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (mHelper == null || mHelper.mContext != app) {
			mHelper = new DBHelper(app);
		}
		return mHelper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			String sql = getCreateSql(table[0], table[1]);
			Lg.debug("DBHelper>>>" + sql);
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * "a, b ,c" -> Create table if not exists T(_id integer primary key autoincrement,a text,b text,c text)
	 */
	private static String getCreateSql(String table, String fields) {
		StringBuilder sb = new StringBuilder();
		sb.append("Create table if not exists ").append(table).append("(_id integer primary key autoincrement");
		for (String field : fields.split(",")) {
			String name = field.trim();
			if (name.length() > 0) {
				sb.append(",").append(name).append(INT_FIELDS.contains(name) ? " integer" : " text");
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
