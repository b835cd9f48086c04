package com.torvero.yst.dao.goods.beans;

/**
 * 商品访问记录
 */
public class GoodsInfo {
	public String goodsId;
	/** 最近一次访问的时长(秒) */
	public int diffSecond;
	/** 访问总时长(秒) */
	public int sumSecond;
	/** 访问总次数 */
	public int sumTimes;

	public GoodsInfo(String goodsId, int diffSecond, int sumSecond, int sumTimes) {
		this.goodsId = goodsId;
		this.diffSecond = diffSecond;
		this.sumSecond = sumSecond;
		this.sumTimes = sumTimes;
	}
}
