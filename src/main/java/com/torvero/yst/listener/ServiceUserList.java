package com.torvero.yst.listener;

/**
 * 查询客服人员的回调
 */
public interface ServiceUserList {
	void onFailed(int code, String error);
}
