package com.torvero.yst.dao.goods.beans;

/**
 * 发起咨询时带上的商品; 为null时用最近访问的商品(GOODS_*配置)
 */
public class NewConBean {
	public String goodsId;
	public String goodsTitle;
	public String goodsPrice;
	public String goodsImg;
}
