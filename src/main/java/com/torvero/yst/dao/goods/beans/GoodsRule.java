package com.torvero.yst.dao.goods.beans;

/**
 * 单品提示规则: 进入/离开某商品时显示的提示
 */
public class GoodsRule {
	public String text;
	public String img;

	public GoodsRule(String text, String img) {
		this.text = text;
		this.img = img;
	}
}
