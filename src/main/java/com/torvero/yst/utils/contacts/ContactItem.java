package com.torvero.yst.utils.contacts;

import android.content.Context;

/**
 * 通讯录的一条联系人: 姓名和电话.
 */
public class ContactItem {

	public Context context;
	public String name;
	public String tel;

	public ContactItem(Context context, String name, String tel) {
		this.context = context;
		this.name = name;
		this.tel = tel;
	}
}
