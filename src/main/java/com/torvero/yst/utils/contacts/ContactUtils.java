package com.torvero.yst.utils.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torvero.yst.utils.Lg;

import java.util.ArrayList;

/**
 * 手机通讯录: 按姓名删除, 添加联系人(姓名+手机号).
 */
public class ContactUtils {

	private Context context;

	public ContactUtils(Context context) {
		this.context = context;
	}

	/** 删除显示名为 name 的所有联系人 */
	public void delete(String name) {
		if (name == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name }, null);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			while (cursor != null && cursor.moveToNext()) {
				ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
						.withSelection(ContactsContract.RawContacts._ID + "=?", new String[] { cursor.getString(0) }).build());
			}
			if (!ops.isEmpty()) {
				cr.applyBatch(ContactsContract.AUTHORITY, ops);
			}
		} catch (Exception e) {
			Lg.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 失败时抛出 RuntimeException */
	public void add(ContactItem item) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.name).build());
		if (item.tel != null && item.tel.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.tel)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Lg.error(e);
			throw new RuntimeException("保存联系人失败:" + e.getMessage(), e);
		}
	}
}
