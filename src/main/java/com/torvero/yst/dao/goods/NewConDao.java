package com.torvero.yst.dao.goods;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.goods.beans.GoodsInfo;
import com.torvero.yst.dao.goods.beans.NewConBean;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起咨询(新连接)时提交访问信息: 安装时间、APP访问时长/次数、当前商品及其访问时长/次数
 */
public class NewConDao extends Yst_BaseDao {

	/** 要提交的商品, 为null时取最近访问的商品 */
	public NewConBean paramBean;
	/** 本次提交的参数(提交后用于日志) */
	public Map<String, String> maps = new HashMap<String, String>();

	public NewConDao(Context context) {
		super(context, null, null);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> params = guestParams();
		params.put("action", "newCon");

		AppConnDao appConn = new AppConnDao(context);
		params.put(Const.INSTALL_TIME, appConn.getInstallTime());
		params.put("viTime", "" + appConn.getCurUseSecond());
		params.put("viSum", "" + appConn.getConnCnt());

		String goodsId, goodsTitle, goodsPrice, goodsImg;
		if (paramBean != null) {
			goodsId = paramBean.goodsId;
			goodsTitle = paramBean.goodsTitle;
			goodsPrice = paramBean.goodsPrice;
			goodsImg = paramBean.goodsImg;
		} else {
			goodsId = XmlUtils.getFromXml(context, "GOODS_ID", "");
			goodsTitle = XmlUtils.getFromXml(context, "GOODS_TITLE", "");
			goodsPrice = XmlUtils.getFromXml(context, "GOODS_PRICE", "");
			goodsImg = XmlUtils.getFromXml(context, "GOODS_IMG", "");
		}
		if (!isEmpty(goodsId)) {
			params.put("goodsId", goodsId);
			params.put("goodsTitle", "" + goodsTitle);
			params.put("goodsPrice", "" + goodsPrice);
			params.put("goodsImg", "" + goodsImg);
			GoodsInfo info = GoodsInfoDao.getInstance(context).getData(goodsId);
			if (info != null) {
				params.put("goodsViTime", "" + info.diffSecond);
				params.put("goodsViSumTime", "" + info.sumSecond);
				params.put("goodsViSum", "" + info.sumTimes);
			}
		}
		maps = params;

		checkLogin();
		postData(params);
	}
}
