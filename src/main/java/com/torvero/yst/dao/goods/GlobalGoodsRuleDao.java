package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.goods.beans.GlobalGoodsRule;
import com.torvero.yst.dao.goods.beans.GoodsInfo;
import com.torvero.yst.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局商品提示规则(对所有商品), 由marketingList返回的globalGoodsRule重建
 */
public class GlobalGoodsRuleDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "GlobalGoodsRule";
	public static final String FIELDS = "type,time,num,text,img,modifyDate";

	private static GlobalGoodsRuleDao mGlobalGoodsRuleDao;

	public static synchronized GlobalGoodsRuleDao getInstance(Context context) {
		if (mGlobalGoodsRuleDao == null) {
			mGlobalGoodsRuleDao = new GlobalGoodsRuleDao(context.getApplicationContext() != null ? context
					.getApplicationContext() : context);
		}
		return mGlobalGoodsRuleDao;
	}

	public GlobalGoodsRuleDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		new MarketingListDao(context).exec();
	}

	/**
	 * globalGoodsRule: [{"type":"in"|"out","time":秒,"num":次数,"text":..,"img":..},...], 整表替换
	 */
	public synchronized void analyseData(String data) throws JSONException {
		JSONArray list = new JSONArray(data);
		initDb();
		delete();
		String modifyDate = DateUtils.formatDateTime(new Date());
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			insert(new Object[] { getJsonValue(json, "type"), strToInt(getJsonValue(json, "time")),
					strToInt(getJsonValue(json, "num")), getJsonValue(json, "text"), getJsonValue(json, "img"),
					modifyDate });
		}
	}

	/**
	 * 进入(entering=true)或离开商品时, 第一条 访问时长>=规则time 且 访问次数>=规则num 的规则的提示; 没有时为null
	 */
	public GlobalGoodsRule getShowTipsBean(GoodsInfo goodsInfo, int time, int num, boolean entering) {
		initDb();
		List<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where type=? and ifnull(time,0)<=cast(? as integer) and ifnull(num,0)<=cast(? as integer) order by _id", new String[] {
				entering ? GoodsRuleDao.TYPE_IN : GoodsRuleDao.TYPE_OUT, "" + time, "" + num });
		for (HashMap<String, String> map : list) {
			String text = db.getFieldValue(map, "text");
			String img = db.getFieldValue(map, "img");
			if (!isEmpty(text) || !isEmpty(img)) {
				return new GlobalGoodsRule(text, img);
			}
		}
		return null;
	}
}
