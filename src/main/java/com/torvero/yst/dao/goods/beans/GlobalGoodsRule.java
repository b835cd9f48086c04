package com.torvero.yst.dao.goods.beans;

/**
 * 全局商品提示规则: 访问时长/次数达到时显示的提示
 */
public class GlobalGoodsRule {
	public String text;
	public String img;

	public GlobalGoodsRule(String text, String img) {
		this.text = text;
		this.img = img;
	}
}
