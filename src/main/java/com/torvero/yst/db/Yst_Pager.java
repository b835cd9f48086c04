package com.torvero.yst.db;

/**
 * 分页sql: 第page页(从1开始)取pageSize条
 */
public class Yst_Pager {

	private String mTable;
	private String mKeyField;
	private String mWhere;
	private String mOrderBy;
	private int mPageSize;

	public Yst_Pager(String table, String keyField, String where, String orderBy, int pageSize) {
		mTable = table;
		mKeyField = keyField;
		mWhere = where;
		mOrderBy = orderBy;
		mPageSize = pageSize > 0 ? pageSize : 10;
	}

	/**
	 * getSql(2) with pageSize 20 -> Select * from T Where ... order by ... limit 20 offset 20. Pages below
	 * 1 count as page 1; without an order the key field orders the rows.
	 */
	public String getSql(int page) {
		if (page < 1) {
			page = 1;
		}
		StringBuilder sb = new StringBuilder("Select * from ").append(mTable);
		if (mWhere != null && mWhere.trim().length() > 0) {
			sb.append(" Where ").append(mWhere);
		}
		String order = (mOrderBy != null && mOrderBy.trim().length() > 0) ? mOrderBy : mKeyField;
		if (order != null && order.trim().length() > 0) {
			sb.append(" order by ").append(order);
		}
		sb.append(" limit ").append(mPageSize).append(" offset ").append((page - 1) * mPageSize);
		return sb.toString();
	}
}
