package com.torvero.oneshow.dao;

/**
 * 自动刷新接口，延迟加载
 *
 */
public interface OnLoadData {
	/**
	 * 开始刷新
	 */
	public void startLoad();
}
