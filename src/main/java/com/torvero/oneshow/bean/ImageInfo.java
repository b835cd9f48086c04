/*
 * Serializable image attachment holding a full URL, width and height strings, and two size-variant
 * URLs. It also serves as a Banner whose image is attach_url. Instances come from FromJson or from
 * Gson, as in Feed's attach list.
 */
package com.torvero.oneshow.bean;

import com.heiyue.bean.Banner;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageInfo implements Serializable, Banner {
	private static final long serialVersionUID = 1L;
	public String attach_url;
	public String attach_width;
	public String attach_height;
	public String attach_small;
	public String attach_middle;

	/**
	 * Returns null for a null json. Otherwise each key is copied with optString, so a missing key
	 * becomes an empty string.
	 */
	public static ImageInfo FromJson(JSONObject json) {
		if (json != null) {
			try {
				ImageInfo info = new ImageInfo();
				info.attach_url = json.optString("attach_url");
				info.attach_width = json.optString("attach_width");
				info.attach_height = json.optString("attach_height");
				info.attach_small = json.optString("attach_small");
				info.attach_middle = json.optString("attach_middle");
				return info;

			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public String getUrl() {
		return attach_url;
	}

	@Override
	public int getResource() {
		// Resource id 0 means none, so the image is found only through getUrl.
		return 0;
	}

}
