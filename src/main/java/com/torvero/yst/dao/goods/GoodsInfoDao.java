package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.goods.beans.GoodsInfo;
import com.torvero.yst.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 商品访问记录: 每个商品一行(访问次数、本次进入时间、最近一次时长、总时长)
 */
public class GoodsInfoDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "GoodsInfo";
	public static final String FIELDS = "goodsId,title,price,img,sumTimes,startTime,diffSecond,sumSecond,modifyDate";

	private static GoodsInfoDao mGoodsInfoDao;

	public static synchronized GoodsInfoDao getInstance(Context context) {
		if (mGoodsInfoDao == null) {
			mGoodsInfoDao = new GoodsInfoDao(context.getApplicationContext() != null ? context.getApplicationContext()
					: context);
		}
		return mGoodsInfoDao;
	}

	public GoodsInfoDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 进入商品: 访问次数加1, 记下进入时间
	 */
	public synchronized void insert(String goodsId, String title, String price, String img) {
		initDb();
		long now = System.currentTimeMillis() / 1000;
		String modifyDate = DateUtils.formatDateTime(new Date());
		try {
			if (existsWhere("goodsId=?", new String[] { String.valueOf(goodsId) })) {
				execSQL("Update " + TABLE_NAME
						+ " set title=?,price=?,img=?,sumTimes=ifnull(sumTimes,0)+1,startTime=?,modifyDate=? Where goodsId=?",
						new Object[] { title, price, img, now, modifyDate, String.valueOf(goodsId) });
			} else {
				insert(new Object[] { String.valueOf(goodsId), title, price, img, 1, now, 0, 0, modifyDate });
			}
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 离开商品: 本次时长 = 现在 - 进入时间, 加到总时长; 进入时间清零, 重复调用不再累加
	 */
	public synchronized void onEndGoods(String goodsId) {
		initDb();
		long now = System.currentTimeMillis() / 1000;
		try {
			execSQL("Update " + TABLE_NAME + " set diffSecond=?-startTime, sumSecond=ifnull(sumSecond,0)+(?-startTime), "
					+ "startTime=0, modifyDate=? Where goodsId=? and ifnull(startTime,0)>0", new Object[] { now, now,
					DateUtils.formatDateTime(new Date()), String.valueOf(goodsId) });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 商品的访问记录, 没访问过时为null
	 */
	public GoodsInfo getData(String goodsId) {
		initDb();
		List<HashMap<String, String>> list = db.findBySql("Select * from " + TABLE_NAME + " Where goodsId=?",
				new String[] { String.valueOf(goodsId) });
		for (HashMap<String, String> map : list) {
			return new GoodsInfo(db.getFieldValue(map, "goodsId"), strToInt(db.getFieldValue(map, "diffSecond")),
					strToInt(db.getFieldValue(map, "sumSecond")), strToInt(db.getFieldValue(map, "sumTimes")));
		}
		return null;
	}
}
