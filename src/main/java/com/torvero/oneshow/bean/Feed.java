/*
 * Serializable model of one feed post, built from an org.json JSONObject by FromJson. Scalar
 * fields are copied with optString and optInt, so a missing key gives an empty string or 0 rather
 * than null. Each nested array is turned back into JSON text and parsed by Gson into a typed list.
 * The grade object is handed to UserLevel.FromJson. FromJson does not fill shopId or hasVideo, so
 * they keep their defaults unless they are set elsewhere.
 */
package com.torvero.oneshow.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;
	public String feed_id;
	public String uid;
	public String vip;
	public String vip_ico;
	public String pert;
	public UserLevel grade;
	public String juli;
	public String content;
	public String ctime;
	public String city_name;
	public String uname;
	public String avatar_small;
	public String place;
	public String sale;
	public int is_digg;// 0未被赞 1赞过
	public int digg_count;
	public int comment_count;
	public String stid;
	public String stauds;
	public List<UserInfo> tdname;
	public List<Talk> record;
	public String dtime;
	public String shopId;
	public List<Brand> brands;
	public List<ImageInfo> attach;
	public List<UserInfo> diggusers;
	public String is_follow;
	//是否是视频
	public boolean hasVideo;

	/**
	 * Always returns a Feed, never null. Each list is parsed inside its own try, so a missing or
	 * malformed array leaves only that list null while the other fields still fill. A null json
	 * makes the first optString throw; the outer catch takes it and an empty Feed comes back.
	 */
	public static Feed FromJson(JSONObject json) {
		Feed feedInfo = new Feed();
		try {
			feedInfo.feed_id = json.optString("feed_id");
			feedInfo.uid = json.optString("uid");


			feedInfo.vip = json.optString("vip");
			feedInfo.vip_ico = json.optString("vip_ico");
			//等级账号id标识，账号等级展示，未加是多少，
			feedInfo.pert = json.optString("pert");
			// optJSONObject gives null when grade is absent or not an object, and that null goes
			// straight to UserLevel.FromJson.
			feedInfo.grade = UserLevel.FromJson(json.optJSONObject("grade"));
			feedInfo.juli = json.optString("juli");

			feedInfo.content = json.optString("content");
			try {
				// optJSONArray gives null for a missing or non-array key, so toString throws
				// NullPointerException. The empty catch absorbs it and attach stays null.
				feedInfo.attach = new Gson().fromJson(json.optJSONArray("attach").toString(),
						new TypeToken<List<ImageInfo>>() {
				}.getType());
			} catch (Exception e) {
			}
			feedInfo.ctime = json.optString("ctime");
			feedInfo.dtime = json.optString("dtime");
			feedInfo.city_name = json.optString("city_name");
			feedInfo.uname = json.optString("uname");
			feedInfo.avatar_small = json.optString("avatar_small");
			feedInfo.place = json.optString("place");
			feedInfo.sale = json.optString("sale");
			// optInt gives 0 for a missing or non-numeric value, so the like flag and both counts
			// default to zero.
			feedInfo.is_digg = json.optInt("is_digg");
			feedInfo.digg_count = json.optInt("digg_count");
			feedInfo.comment_count = json.optInt("comment_count");
			feedInfo.stid = json.optString("stid");
			feedInfo.stauds = json.optString("stauds");
			try {
				feedInfo.diggusers = new Gson().fromJson(json.optJSONArray("diggusers").toString(),
						new TypeToken<List<UserInfo>>() {
				}.getType());
			} catch (Exception e) {
			}
			feedInfo.place = json.optString("place");
			try {
				feedInfo.tdname = new Gson().fromJson(json.optJSONArray("tdname").toString(),
						new TypeToken<List<UserInfo>>() {
				}.getType());
			} catch (Exception e) {
			}
			try {
				feedInfo.record = new Gson().fromJson(json.optJSONArray("record").toString(),
						new TypeToken<List<Talk>>() {
				}.getType());
			} catch (Exception e) {
			}

			try {
				feedInfo.brands = new Gson().fromJson(json.optJSONArray("brands").toString(),
						new TypeToken<List<Brand>>() {
				}.getType());
			} catch (Exception e) {
			}
			feedInfo.is_follow = json.optString("is_follow");

		} catch (Exception e) {
		}
		// The same object is returned after a failure, so the caller gets the fields set up to
		// that point.
		return feedInfo;
	}



}
