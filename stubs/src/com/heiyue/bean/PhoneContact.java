// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A phone-book entry (contactName, mbnumber), and the server's answer about that number (type,
 * and the user it belongs to). Sorted by type, then by contact name.
 */
public class PhoneContact implements Serializable, Comparable<PhoneContact> {
	private static final long serialVersionUID = 1L;

	public int type;
	public String contactName;
	public String mbnumber;
	public String uid;
	public String uname;
	public String avatar_small;

	/** One entry of the server's list; keys that are missing stay empty. */
	public static PhoneContact fromJson(JSONObject json) {
		PhoneContact item = new PhoneContact();
		item.type = json.optInt("type");
		item.mbnumber = json.optString("mbnumber");
		item.uid = json.optString("uid");
		item.uname = json.optString("uname");
		item.avatar_small = json.optString("avatar_small");
		return item;
	}

	@Override
	public int compareTo(PhoneContact another) {
		if (type != another.type) {
			return type < another.type ? -1 : 1;
		}
		String a = contactName == null ? "" : contactName;
		String b = another.contactName == null ? "" : another.contactName;
		return a.compareTo(b);
	}
}
