package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.goods.beans.GoodsRule;
import com.torvero.yst.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单品提示规则, 由marketingList返回的goodsRule重建
 */
public class GoodsRuleDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "GoodsRule";
	public static final String FIELDS = "goodsId,type,text,img,modifyDate";

	/** 规则类型: 进入商品页 / 离开商品页 */
	public static final String TYPE_IN = "in";
	public static final String TYPE_OUT = "out";

	private static GoodsRuleDao mGoodsRuleDao;

	public static synchronized GoodsRuleDao getInstance(Context context) {
		if (mGoodsRuleDao == null) {
			mGoodsRuleDao = new GoodsRuleDao(context.getApplicationContext() != null ? context.getApplicationContext()
					: context);
		}
		return mGoodsRuleDao;
	}

	public GoodsRuleDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
		new MarketingListDao(context).exec();
	}

	/**
	 * goodsRule: [{"goodsId":..,"type":"in"|"out","text":..,"img":..},...], 整表替换
	 */
	public synchronized void analyseData(String data) throws JSONException {
		JSONArray list = new JSONArray(data);
		initDb();
		delete();
		String modifyDate = DateUtils.formatDateTime(new Date());
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			insert(new Object[] { getJsonValue(json, "goodsId"), getJsonValue(json, "type"), getJsonValue(json, "text"),
					getJsonValue(json, "img"), modifyDate });
		}
	}

	/** 此商品有没有单品规则 */
	public boolean exists(String goodsId) {
		initDb();
		return existsWhere("goodsId=?", new String[] { String.valueOf(goodsId) });
	}

	/**
	 * 进入(entering=true)或离开此商品时要显示的提示, 没有时为null
	 */
	public GoodsRule getShowTipsBean(String goodsId, boolean entering) {
		initDb();
		List<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME
				+ " Where goodsId=? and type=? order by _id", new String[] { String.valueOf(goodsId),
				entering ? TYPE_IN : TYPE_OUT });
		for (HashMap<String, String> map : list) {
			String text = db.getFieldValue(map, "text");
			String img = db.getFieldValue(map, "img");
			if (!isEmpty(text) || !isEmpty(img)) {
				return new GoodsRule(text, img);
			}
		}
		return null;
	}
}
