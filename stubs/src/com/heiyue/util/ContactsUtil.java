// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.heiyue.bean.PhoneContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone book.
 */
public class ContactsUtil {

	/**
	 * Every phone number of the phone book with its contact name, each number once, written as
	 * plain digits (blanks, dashes and a leading +86 dropped). Each entry gets the given type.
	 * Without access to the phone book the list is empty.
	 */
	public static List<PhoneContact> getPhoneContacts(Context context, int type) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		Set<String> seen = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String number = cursor.getString(1);
					if (number == null) {
						continue;
					}
					number = number.replaceAll("[^0-9+]", "");
					if (number.startsWith("+86")) {
						number = number.substring(3);
					}
					if (TextUtils.isEmpty(number) || !seen.add(number)) {
						continue;
					}
					PhoneContact item = new PhoneContact();
					item.type = type;
					item.contactName = cursor.getString(0);
					item.mbnumber = number;
					list.add(item);
				}
			}
		} catch (Exception e) {
			LogOut.e("getPhoneContacts", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The numbers of the list joined by separator, e.g. "13800000000:13900000000". */
	public static String getPostString(List<PhoneContact> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (PhoneContact item : list) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item.mbnumber);
			}
		}
		return sb.toString();
	}
}
