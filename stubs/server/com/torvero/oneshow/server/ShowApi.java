// Part of the replacement for the app's server (see ApiServer): the state and the actions of
// /index.php?app=mobile&mod=<Mod>&act=<act>. Answers are {"result":"succ"|"fail","msg":..,"info":..}
// with the field names of the app's beans.
package com.torvero.oneshow.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ShowApi {
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static class User {
		String uid, phone, pass, apiKey, regId, token, uname = "", avatar = "", intro = "", birthday = "", cityNames = "", vip = "0";
		int sex = 1, state;
		long time;
		Set<String> following = new LinkedHashSet<>();
		Map<String, Object> v;
	}

	static class Cmt {
		String id, uid, content;
		long time;
	}

	static class Feed {
		String id, uid, content, city, place, lng, lat, shopid, video;
		long time;
		List<Map<String, Object>> pics;
		Set<String> diggs = new LinkedHashSet<>();
		List<Cmt> cmts = new ArrayList<>();
		List<String> topics = new ArrayList<>(), ats = new ArrayList<>();
	}

	static class Topic {
		String id, name, lat = "", lng = "", stid = "", categoryId = "";
		int type;
		Set<String> fans = new LinkedHashSet<>();
	}

	static class Shop {
		String id, uid;
		int status = 1;
		String reason = "";
		Map<String, String> f = new HashMap<>(), red, fast, bank = new HashMap<>();
		List<String> top = new ArrayList<>(), bottom = new ArrayList<>();
		Set<String> fans = new LinkedHashSet<>(), signs = new LinkedHashSet<>();
		double out;
	}

	static class Prod {
		String id, shopid, uid;
		long time;
		Map<String, String> f = new HashMap<>();
		Set<String> diggs = new LinkedHashSet<>();
		List<Cmt> cmts = new ArrayList<>();
	}

	/** An order of a product: paid when the payment service told this server (alipay/pay), then dealt (used) at the shop. */
	static class Order {
		String id, no, uid, dsid, shopid, code, dluid = "", remark = "";
		long time, dealt;
		boolean paid;
		Map<String, String> f; // the product as it was bought: name, price, note, pictures
	}

	static class Note {
		String to, kind, from, feed, text;
		long time;
	}

	static class Conv {
		String id, a, b, last = "";
		long millis;
		Set<String> hidden = new LinkedHashSet<>();
		Map<String, Integer> unread = new HashMap<>();
	}

	private final ApiServer server;
	private final Random rnd = new Random();
	private int seq = 10000;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Feed> feeds = new LinkedHashMap<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, Shop> shops = new LinkedHashMap<>();
	final Map<String, Prod> prods = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Map<String, String>> packets = new ArrayList<>(), sgOrders = new ArrayList<>(), reports = new ArrayList<>();
	final List<Note> notes = new ArrayList<>();
	final List<Conv> convs = new ArrayList<>();
	/** Private messages handed to the push service: {receiver uid, the custom message's extras JSON}. */
	final List<String[]> pushes = new ArrayList<>();
	final List<Map<String, Object>> news = new ArrayList<>(), banners = new ArrayList<>(), stickers = new ArrayList<>();
	/** Codes that can still be used, and the last code sent to each phone. */
	final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();

	// Configuration a real server has: tag/shop categories {id, name, type}, areas {id, pid, name},
	// cities {name, initials, pinyin, hot}, V types {id, name, type: 1 达人, 2 艺人}; and two stickers.
	static final String[][] CATEGORIES = { { "1", "美食", "1" }, { "2", "旅行", "1" }, { "3", "服饰", "2" }, { "4", "数码", "2" },
			{ "5", "餐饮", "3" }, { "6", "购物", "3" } };
	static final String[][] AREAS = { { "1", "0", "北京" }, { "2", "0", "广东" }, { "101", "1", "北京市" }, { "201", "2", "广州市" },
			{ "202", "2", "深圳市" }, { "10101", "101", "朝阳区" }, { "20101", "201", "天河区" }, { "20201", "202", "南山区" } };
	static final String[][] CITIES = { { "北京", "BJ", "beijing", "1" }, { "广州", "GZ", "guangzhou", "0" }, { "深圳", "SZ", "shenzhen", "1" } };
	static final String[][] VTYPES = { { "1", "演员", "2" }, { "2", "歌手", "2" }, { "3", "美食达人", "1" }, { "4", "旅行达人", "1" } };

	/** #talk, &brand, @user in a text */
	private static final Pattern TAG = Pattern.compile("([#&@])([^\\s#&@]+)");

	ShowApi(ApiServer server) {
		this.server = server;
		for (String name : new String[] { "爱心", "星星" }) {
			stickers.add(m("a_desc", name, "a_icon", server.fileUrl(server.saveFile("sticker.png", ApiServer.tinyPng()))));
		}
	}

	// ---- test hooks (through ApiServer) ----

	/** PayPal payment ids paid (and not yet used for an order). */
	private final Set<String> payPal = new LinkedHashSet<>();

	synchronized void payPalPaid(String payId) {
		payPal.add(payId);
	}

	synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	synchronized void reviewShop(String stid, boolean pass, String reason) {
		shop(stid).status = pass ? 2 : 3;
		shop(stid).reason = pass ? "" : reason;
	}

	synchronized void reviewV(String uid, boolean pass) {
		User u = user(uid);
		if (u.v != null) {
			u.v.put("type", pass ? 4 : 3);
			u.vip = pass ? "1" : u.vip;
		}
	}

	synchronized String regId(String uid) {
		return user(uid).regId;
	}

	synchronized void addNews(String title, String link) {
		news.add(0, m("id", id(), "title", title, "link", link, "ctime", String.valueOf(now()), "icon", "", "more", new ArrayList<>()));
	}

	synchronized List<String> takePushes(String uid) {
		List<String> l = new ArrayList<>();
		for (String[] p : where(pushes, p -> p[0].equals(uid))) {
			pushes.remove(p);
			l.add(p[1]);
		}
		return l;
	}

	synchronized void addBanner(int type, String title, String pic, String url) {
		banners.add(m("id", Integer.parseInt(id()), "title", title, "pic", pic, "url", url, "type", type, "uid", ""));
	}

	synchronized void fileTag(int type, String name, String categoryId) {
		topic(type, name).categoryId = categoryId;
	}

	// ---- the router ----

	synchronized Map<String, Object> handle(String mod, String act, ApiServer.Req r) {
		try {
			return m("result", "succ", "msg", "", "info", route(mod + "/" + act, r));
		} catch (Fail e) {
			return m("result", "fail", "msg", e.getMessage());
		}
	}

	private Object route(String action, ApiServer.Req r) {
		User u;
		Feed f;
		Shop s;
		Prod p;
		Order o;
		String viewer = r.p("uid");
		switch (action) {
		// -- account --
		case "Passport/doLogin":
			u = byPhone(r.p("mbnumber"));
			check(u != null, "该手机号未注册");
			check(u.pass.equals(r.p("password")), "密码错误");
			return userJson(u, u.uid);
		case "Passport/otherloginer": {
			check(r.has("api_key"), "授权失败");
			String key = r.p("api_key_id") + ":" + r.p("api_key");
			List<User> l = where(users.values(), x -> key.equals(x.apiKey));
			u = l.isEmpty() ? newUser(null, null) : l.get(0);
			u.apiKey = key;
			return userJson(u, u.uid);
		}
		case "User/sendMSGer":
		case "Passport/doFindPasswordBySMSer": {
			String phone = r.p("mbnumber");
			check(phone.matches("1\\d{10}"), "请输入正确的手机号");
			boolean reg = action.startsWith("User");
			check(reg == (byPhone(phone) == null), reg ? "该手机号已注册" : "该手机号未注册");
			String code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(phone, code);
			lastSms.put(phone, code);
			return null;
		}
		case "User/reger1":
			checkSms(r);
			check(byPhone(r.p("mbnumber")) == null, "该手机号已注册");
			check(r.has("pass"), "请输入密码");
			sms.remove(r.p("mbnumber"));
			u = newUser(r.p("mbnumber"), r.p("pass"));
			return userJson(u, u.uid);
		case "Passport/findPassworder":
			checkSms(r);
			return null;
		case "Passport/findPassworderd":
			checkSms(r);
			check(r.has("newpass") && r.p("newpass").equals(r.p("npass")), "两次输入的密码不一致");
			byPhone(r.p("mbnumber")).pass = r.p("newpass");
			sms.remove(r.p("mbnumber"));
			return null;
		case "User/reger2":
			u = user(r.p("uid"));
			setName(u, r.p("uname").trim());
			u.avatar = "null".equals(r.p("api_icon")) ? "" : r.p("api_icon");
			u.sex = r.i("sex", 1);
			return userJson(u, u.uid);
		case "Passport/resetpass":
			u = me(r);
			check(u.pass.equals(r.p("oldpass")), "原密码错误");
			u.pass = r.p("password");
			return null;
		case "Func/doSaveProfile":
			u = me(r);
			if (r.params.containsKey("uname")) { // sent only by the name editor; sent empty, it is refused
				setName(u, r.p("uname").trim());
			}
			u.avatar = r.params.getOrDefault("avatar_small", u.avatar);
			u.sex = r.i("sex", u.sex);
			u.birthday = r.params.getOrDefault("birthday", u.birthday);
			u.intro = r.params.getOrDefault("intro", u.intro);
			u.cityNames = r.params.getOrDefault("city_names", u.cityNames);
			return null;
		case "User/stateShe": // 1 online, 2 hidden (left out of the feeds, the nearby and the recommended users)
			me(r).state = r.i("state", 0);
			return null;
		case "User/usershezhu":
			return m("userinfo", userJson(me(r), viewer), "shop", shopsOf(me(r)));
		case "User/setRegId":
			me(r).regId = r.p("regId");
			return null;
		// -- V --
		case "User/renzhenVip":
			u = me(r);
			check(u.v == null || (Integer) u.v.get("type") == 3, "您的申请已提交");
			u.v = copy(r, new LinkedHashMap<String, Object>(), "did", "vrzp", "vphone", "vliyou", "vqq");
			u.v.put("type", 2);
			return null;
		case "User/Talentartist":
			return each(where(Arrays.asList(VTYPES), t -> t[2].equals(r.p("type"))), t -> m("did", t[0], "dname", t[1]));
		case "User/applyVip": {
			u = me(r);
			Map<String, Object> v = u.v == null ? m("type", 1) : new LinkedHashMap<>(u.v);
			for (String[] t : where(Arrays.asList(VTYPES), t -> t[0].equals(v.get("did")))) {
				v.put("actor", m("did", t[0], "dname", t[1]));
			}
			// vip as the form reads it: 1 a V user, 2 a request in review, 0 otherwise
			v.put("vip", u.vip.equals("1") ? 1 : (Integer) v.get("type") == 2 ? 2 : 0);
			return v;
		}
		// -- users, follows --
		case "Func/doFollow":
			u = me(r);
			User t = user(r.p("fid"));
			check(u != t, "不能关注自己");
			check(u.following.add(t.uid), "已经关注了");
			note(t.uid, "follow", u.uid, null, "关注了你");
			return null;
		case "Func/unFollow":
			check(me(r).following.remove(r.p("fid")), "还没有关注");
			return null;
		case "User/get_follow_status": // asked by the chat screen as it opens: the reader has read that conversation
			for (Conv c : convsOf(viewer, r.p("to"))) {
				c.unread.remove(viewer);
			}
			return String.valueOf(followCode(viewer, user(r.p("to")).uid));
		case "Index/following":
		case "Index/followers":
			u = user(viewer);
			return m("data", usersJson(page(action.endsWith("followers") ? fans(u.uid) : users(u.following), r, "pagesize"), u.uid));
		case "Index/friends":
			return m("data", usersJson(users(user(viewer).following), viewer));
		case "Index/doSearch":
			return m("data", usersJson(where(users.values(), x -> r.has("key") && x.uname.contains(r.p("key"))), r.p("mid")));
		case "Index/recommendf": {
			User me = me(r);
			List<User> l = where(users.values(), x -> x != me && x.state != 2 && !me.following.contains(x.uid));
			l.sort(Comparator.comparingInt(x -> -fans(x.uid).size()));
			return l.isEmpty() ? null : userJson(l.get(0), viewer);
		}
		case "Func/syncUserMobile":
			return each(where(Arrays.asList(r.p("mobiles").split("[:,;]")), ph -> ph.trim().length() > 0), ph -> {
				String digits = ph.replaceAll("\\D", "");
				User x = digits.length() < 11 ? null : byPhone(digits.substring(digits.length() - 11));
				User me = users.get(viewer);
				Map<String, Object> c = m("mbnumber", ph, "type", x == null ? 0 : me != null && me.following.contains(x.uid) ? 2 : 1);
				if (x != null) {
					c.putAll(m("uid", x.uid, "uname", x.uname, "avatar_small", x.avatar));
				}
				return c;
			});
		case "User/getUserInfoer": {
			User x = r.has("mid") ? user(r.p("mid")) : byName(r.p("uname"));
			check(x != null, "用户不存在");
			List<Feed> fs = feedsOf(x.uid);
			int diggs = 0, cmts = 0;
			for (Feed y : fs) {
				diggs += y.diggs.size();
				cmts += y.cmts.size();
			}
			return m("userData", m("feed_count", fs.size(), "follower_count", fans(x.uid).size(), "following_count", x.following.size(),
					"digg_nums", diggs, "comment_nums", cmts), "userInfo", userJson(x, viewer), "feed", covers(page(fs, r, "item_count")), "shop",
					shopsOf(x));
		}
		// -- feeds --
		case "Index/index1": {
			String st = r.p("stype");
			return m("data", feedsJson(page(where(newest(feeds.values()), x -> {
				User a = users.get(x.uid);
				return (a.state != 2 || a.uid.equals(viewer)) && (!(st.equals("1") || st.equals("2")) || a.sex == r.i("stype", 0))
						&& !(st.equals("3") && x.shopid == null) && !(st.equals("4") && !a.vip.equals("1"));
			}), r, "item_count"), r));
		}
		case "Index/following1": {
			User me = me(r);
			return m("data", feedsJson(page(where(newest(feeds.values()), x -> x.uid.equals(me.uid) || me.following.contains(x.uid)), r,
					"item_count"), r));
		}
		case "Index/doPoster":
		case "Index/doPostVideo":
			return post(me(r), r, action.endsWith("Video"));
		case "User/FeedDetailer":
			return m("data", feedJson(feed(r.p("feed_id")), r));
		case "User/del_feed":
			f = feed(r.p("feed_id"));
			check(f.uid.equals(me(r).uid), "只能删除自己的作品");
			feeds.remove(f.id);
			return null;
		case "Func/addDigg":
			u = me(r);
			f = feed(r.p("feed_id"));
			check(f.diggs.add(u.uid), "已经赞过了");
			note(f.uid, "digg", u.uid, f.id, "赞了你的作品");
			return null;
		case "Func/delDigg":
			check(feed(r.p("feed_id")).diggs.remove(me(r).uid), "还没有赞过");
			return null;
		case "User/GetDiggUsers":
			return m("diggusers", usersJson(page(reversed(users(feed(r.p("feed_id")).diggs)), r, "item_count"), ""));
		case "User/shoupllist":
			return m("comments", commentsJson(page(reversed(feed(r.p("feed_id")).cmts), r, "item_count")));
		case "Func/addcomment":
			u = me(r);
			f = feed(r.p("feed_id"));
			f.cmts.add(cmt(u, r.p("content")));
			note(f.uid, "com", u.uid, f.id, r.p("content"));
			ats(r.p("content"), u, f);
			return null;
		case "Func/del_comment":
			f = feed(r.p("feed_id"));
			delCmt(f.cmts, r.p("cmid"), me(r), f.uid);
			return null;
		case "Func/report":
			me(r);
			reports.add(copy(r, new HashMap<String, String>(), "uid", "aid", "fuid", "reason"));
			return null;
		case "Index/conditiontake":
			return m("data", userCovers(r));
		case "User/referuser": {
			User x = byName(r.p("uname"));
			return m("data", each(page(where(newest(feeds.values()), y -> x != null && y.ats.contains(x.uid)), r, "item_count"), y -> {
				User a = users.get(y.uid);
				return m("uid", a.uid, "vip", a.vip, "uname", a.uname, "avatar_small", a.avatar, "pert", "", "feed_id", y.id, "attach", y.pics);
			}));
		}
		// -- tags --
		case "Apixx/feedtopicList": {
			int type = r.i("type", 0);
			return topicsJson(page(where(hot(), x -> (type < 1 || type > 3 || x.type == type) && x.name.contains(r.p("search"))), r, "item_count"), r);
		}
		case "Index/collolike": {
			List<Topic> l = where(hot(), x -> !x.fans.contains(me(r).uid));
			return topicsJson(l.subList(0, Math.min(10, l.size())), r);
		}
		case "User/feedTagscollect":
			return m("data", tagCovers(page(reversed(where(topics.values(), x -> x.fans.contains(me(r).uid))), r, "item_count"), r));
		case "Index/gettopics": {
			// the find screen sends 1 for brands, 2 for talks, 3 for places
			int type = r.p("type").equals("1") ? 2 : r.p("type").equals("2") ? 1 : 3;
			String cat = r.p("categoryId");
			List<Topic> l = where(hot(), x -> x.type == type && x.name.contains(r.p("key"))
					&& (cat.length() == 0 || cat.equals("0") || cat.equals(x.categoryId)));
			if (type == 3 && r.has("xlong")) {
				l.sort(Comparator.comparingDouble(x -> far(dist(x.lng, x.lat, r.p("xlong"), r.p("xlat")))));
			}
			return m("data", tagCovers(page(l, r, "item_count"), r));
		}
		case "Func/isnotorcollect": {
			u = me(r);
			boolean add = !"2".equals(r.p("type"));
			Set<String> set = r.has("cid") ? topic(r.p("cid")).fans : shop(r.p("stid")).fans;
			check(add ? set.add(u.uid) : set.remove(u.uid), add ? "已经收藏了" : "还没有收藏");
			return null;
		}
		case "User/Feedtopic": {
			Topic x = r.has("topicid") ? topic(r.p("topicid")) : topic(r.i("type", 1), r.p("tname"));
			List<Feed> l = where(feedsOf(x), y -> !r.has("touid") || y.uid.equals(r.p("touid")));
			return m("topic", topicJson(x, r), "feed", feedsJson(page(l, r, "item_count"), r), "collectname", usersJson(users(x.fans), viewer));
		}
		case "User/userLabel": {
			List<Feed> mine = feedsOf(viewer);
			return page(each(where(topics.values(), x -> x.type != 3 && !where(mine, y -> y.topics.contains(x.id)).isEmpty()), x -> {
				List<Feed> fs = where(mine, y -> y.topics.contains(x.id));
				return m("type", x.type, "lname", x.name, "numfeed", fs.size(), "attach", first(fs.get(0)));
			}), r, "item_count");
		}
		case "User/userLabelplace": {
			Map<String, Object> places = new LinkedHashMap<>();
			for (Feed x : feedsOf(viewer)) {
				if (x.place.length() > 0 && !places.containsKey(x.place)) {
					places.put(x.place, m("stid", x.shopid == null ? "" : x.shopid, "plat", x.lat, "plong", x.lng, "place", x.place, "type", "3",
							"sale", "", "stauds", "", "feed", m("feed_id", x.id, "attachnum", x.pics.size(), "attach", x.pics)));
				}
			}
			return new ArrayList<>(places.values());
		}
		case "Index/getcategoryId":
			return each(where(Arrays.asList(CATEGORIES), c -> c[2].equals(r.p("type"))),
					c -> m("categoryId", c[0], "name", c[1], "type", Integer.parseInt(c[2])));
		// -- messages --
		case "User/get_new_num":
			return newNum(me(r), r.i("time", 0));
		case "Func/getFollowList":
			return m("data", page(news, r, "item_count"));
		case "Func/WeDonti":
		case "Func/digsser": {
			User me = me(r);
			boolean care = action.endsWith("digsser");
			return m("data", page(each(where(reversed(notes), n -> care ? me.following.contains(n.from) && !n.kind.matches("follow|at")
					: n.to.equals(me.uid) && !n.kind.equals("at")), n -> noteJson(n, me, care)), r, "item_count"));
		}
		case "User/messageList": {
			User me = me(r);
			return m("data", page(each(where(reversed(convs), c -> (c.a.equals(me.uid) || c.b.equals(me.uid)) && !c.hidden.contains(me.uid)),
					c -> {
						User peer = user(c.a.equals(me.uid) ? c.b : c.a);
						return m("list_id", c.id, "from_uid", peer.uid, "uname", peer.uname, "avatar_small", peer.avatar, "title", c.last,
								"ctime", String.valueOf(c.millis));
					}), r, "item_count"));
		}
		case "User/messageDel": {
			User me = me(r);
			List<Conv> l = where(convs, c -> c.id.equals(r.p("list_id")) && (c.a.equals(me.uid) || c.b.equals(me.uid)));
			check(!l.isEmpty(), "会话不存在");
			l.get(0).hidden.add(me.uid);
			l.get(0).unread.remove(me.uid);
			return null;
		}
		case "User/doPost": {
			User me = me(r), to = user(r.p("to"));
			List<Conv> l = convsOf(me.uid, to.uid);
			Conv c = l.isEmpty() ? new Conv() : l.get(0);
			if (c.id == null) {
				c.id = id();
				c.a = me.uid;
				c.b = to.uid;
			}
			convs.remove(c);
			convs.add(c);
			JsonObject msg = new JsonParser().parse(r.p("content")).getAsJsonObject();
			String type = msg.has("type") ? msg.get("type").getAsString() : "str";
			c.last = type.equals("img") ? "[图片]" : type.equals("sound") ? "[语音]" : msg.get("content").getAsString();
			c.millis = new Date().getTime();
			c.hidden.clear();
			c.unread.remove(me.uid);
			c.unread.merge(to.uid, 1, Integer::sum);
			// the push to the receiver: f from, t to, c content, p type, i message id, d duration, tp 5 (private message)
			pushes.add(new String[] { to.uid, ApiServer.GSON.toJson(m("f", me.uid, "t", to.uid, "c", msg.get("content").getAsString(), "p", type,
					"i", msg.has("messageId") ? msg.get("messageId").getAsString() : String.valueOf(c.millis),
					"d", msg.has("duration") ? msg.get("duration").getAsString() : "", "tp", "5")) });
			return null;
		}
		case "User/sendGroupMsg":
			throw new Fail("群组不存在");
		// -- configuration lists --
		case "Index/publicFocus":
			return banners;
		case "Func/getArea":
			return each(where(Arrays.asList(AREAS), a -> a[1].equals(r.has("pid") ? r.p("pid") : "0")),
					a -> m("area_id", Integer.parseInt(a[0]), "title", a[2]));
		case "Shop/huoqucity": {
			Function<String[], Object> city = c -> m("cname", c[0], "cdx", c[1].substring(0, 1), "cszm", c[1], "cquanpin", c[2]);
			return m("data", each(Arrays.asList(CITIES), city), "remen", each(where(Arrays.asList(CITIES), c -> c[3].equals("1")), city));
		}
		case "Apixx/get_validity_activity":
			return stickers;
		case "Func/getzipsource":
			return new ArrayList<>();
		// -- shops --
		case "Shop/claimstore":
			return claim(me(r), r);
		case "Shop/shopzlxiu": {
			List<Shop> l = where(shops.values(), x -> x.f.get("stname").equals(r.p("shopname")));
			check(!l.isEmpty(), "没有找到该商户");
			Map<String, Object> m = shopInfo(l.get(0), r);
			m.put("staud", l.get(0).status == 2 ? 1 : l.get(0).status == 1 ? 2 : 3); // the review as the form reads it
			m.put("staud_con", l.get(0).reason);
			return m;
		}
		case "Index/shopguanli":
			return shopsOf(me(r));
		case "Shop/branch":
			if (r.has("shopid")) {
				List<Shop> l = branches(shop(r.p("shopid")));
				l.add(0, shop(r.p("shopid")));
				return each(l, x -> shopJson(x, null));
			}
			return each(page(where(shops.values(), x -> x.status == 2 && x.f.get("stname").contains(r.p("search"))), r, "item_count"),
					x -> shopJson(x, null));
		case "Index/indexshoplist":
			return m("data", each(page(reversed(where(shops.values(), x -> x.status == 2 && (!r.has("stype") || r.p("stype")
					.equals(x.f.get("stype"))))), r, "item_count"), x -> shopShow(x, viewer, r)));
		case "Shop/Paylinksqzone":
			return shopZone(shop(r.p("stid")), users.get(viewer), r);
		case "Shop/showers":
			return covers(where(newest(feeds.values()), x -> r.p("stid").equals(x.shopid)));
		case "Shop/signes":
			check(shop(r.p("stid")).signs.add(me(r).uid + "@" + today()), "今天已经签到过了");
			return null;
		case "Shop/addshopadmin":
			s = shop(r.p("stid"));
			check(s.uid.equals(me(r).uid), "只有老板可以设置管理员");
			s.top = names(r.p("uname2"));
			s.bottom = names(r.p("uname3"));
			return null;
		case "Shop/listshopadmin":
			s = shop(r.p("stid"));
			return m("name2", String.join(",", s.top), "name3", String.join(",", s.bottom));
		// -- products --
		case "Shop/addcoupons":
			u = me(r);
			s = shop(r.p("shopid"));
			admin(s, u);
			p = r.has("dsid") ? prod(r.p("dsid")) : new Prod();
			if (p.id == null) {
				p.id = id();
				p.uid = u.uid;
				p.time = now();
				prods.put(p.id, p);
			}
			p.shopid = s.id;
			copy(r, p.f, "dsname", "dspic", "dspicadd", "content", "dsleix", "dsyuan", "dsmos", "sjno", "state");
			if (r.params.containsKey("dspic") || r.params.containsKey("dspicadd")) {
				// the pictures kept (dspic) and the ones just uploaded (dspicadd) make the product's pictures
				p.f.put("dspic", String.join("|", where(Arrays.asList(r.p("dspic"), r.p("dspicadd")), x -> x.length() > 0)));
			}
			return null;
		case "Shop/addcouponssee":
			return productJson(prod(r.p("dsid")));
		case "Shop/managed":
			return m("data", each(page(reversed(prodsOf(r.p("stid"), false)), r, "item_count"), this::productJson));
		case "Shop/shopdiscountdelect":
			p = prod(r.p("dsid"));
			admin(shop(p.shopid), me(r));
			prods.remove(p.id);
			return null;
		case "Shop/chakancoupons":
			return productDetail(prod(r.p("dsid")), viewer, r);
		case "Shopmerchant/listcoupons":
			return each(page(reversed(prodsOf(r.p("shopid"), true)), r, "item_count"), x -> good(x, viewer));
		case "Shop/adddiggpl":
			u = me(r);
			p = prod(r.p("dsid"));
			if (r.params.containsKey("pl")) {
				p.cmts.add(cmt(u, r.p("pl")));
			} else {
				check(p.diggs.add(u.uid), "已经赞过了");
			}
			return null;
		case "Shop/callofdiggpl":
			u = me(r);
			p = prod(r.p("dsid"));
			if (r.has("plid")) {
				delCmt(p.cmts, r.p("plid"), u, p.uid);
			} else {
				check(p.diggs.remove(u.uid), "还没有赞过");
			}
			return null;
		case "Shop/shopDigg":
			return m("diggusers", usersJson(page(reversed(users(prod(r.p("dsid")).diggs)), r, "item_count"), ""));
		case "Shop/shopcmo":
			return m("comments", commentsJson(page(reversed(prod(r.p("dsid")).cmts), r, "item_count")));
		// -- orders and money --
		case "Shop/PurchaseJuan":
			u = me(r);
			p = prod(r.p("dsid"));
			check(onSale(p), "该优惠已下架");
			o = new Order();
			o.id = id();
			o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
			o.uid = u.uid;
			o.dsid = p.id;
			o.shopid = p.shopid;
			o.time = now();
			o.code = String.format("%08d", rnd.nextInt(100000000));
			o.f = new HashMap<>(p.f);
			orders.put(o.no, o);
			return orderJson(o);
		case "Shop/shopdiscount":
			return m("userdis", each(page(where(reversed(orders.values()), x -> (r.has("shopid") ? x.shopid.equals(r.p("shopid"))
					: x.uid.equals(viewer)) && (x.no.contains(r.p("search")) || orderField(x, "dsname").contains(r.p("search")))), r,
					"item_count"), this::orderJson));
		case "Shop/lineitem":
			return orderDetail(order(r.p("orders")));
		case "Shop/handleordercon": {
			u = user(r.p("dluid"));
			List<Order> l = where(orders.values(), x -> x.id.equals(r.p("dlikid")) && x.shopid.equals(r.p("dstid")));
			check(!l.isEmpty(), "订单不存在");
			o = l.get(0);
			admin(shop(o.shopid), u);
			check(o.paid, "订单未支付");
			check(o.dealt == 0, "订单已处理");
			o.dealt = now();
			o.dluid = u.uid;
			o.remark = r.p("dlremark");
			return null;
		}
		case "Shop/zhanghu": {
			s = shop(r.p("stid"));
			admin(s, me(r));
			double in = income(s, 0, Long.MAX_VALUE);
			double soon = 0; // paid orders not used yet
			String sid = s.id;
			for (Order x : where(orders.values(), x -> x.shopid.equals(sid) && x.paid && x.dealt == 0)) {
				soon += orderField(x, "dsmos").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(orderField(x, "dsmos")) : 0;
			}
			return m("leiji", money(in), "zhanghu", money(in - s.out), "jijiang", money(soon), "tixian", money(s.out), "txrate", "1");
		}
		case "Shop/tixian": {
			s = shop(r.p("stid"));
			admin(s, me(r));
			double amount = r.p("tixian").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.p("tixian")) : 0;
			check(amount > 0, "请输入提现金额");
			check(amount <= income(s, 0, Long.MAX_VALUE) - s.out + 1e-9, "可提现余额不足");
			s.out += amount;
			String prefix = r.p("type").equals("1") ? "ali_" : "wx_";
			s.bank.put(prefix + "bank", r.p("zhanghao"));
			s.bank.put(prefix + "bank_name", r.p("zhname"));
			return null;
		}
		case "Shop/tixiancach":
			return shop(r.p("stid")).bank;
		case "Shop/Statistics": {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
			try {
				long from = r.has("sttime") ? day.parse(r.p("sttime")).getTime() / 1000 : 0;
				long to = r.has("zhtime") ? day.parse(r.p("zhtime")).getTime() / 1000 + 86400 : Long.MAX_VALUE;
				return m("scope", money(income(shop(r.p("stid")), from, to, r.p("stype"))));
			} catch (java.text.ParseException e) {
				throw new Fail("日期格式不正确");
			}
		}
		case "Paypal/index":
			// PayPal's side: a payment id is paid only when a test's own call said so (ApiServer.payPalPaid)
			check(payPal.contains(r.p("pay_id")), "订单未支付");
			paid(r.p("orders"));
			payPal.remove(r.p("pay_id"));
			return true;
		case "alipay/pay":
			// the payment service's notice (notify_url) that an order was paid
			check("TRADE_SUCCESS".equals(r.p("trade_status")), "支付未成功");
			paid(r.p("out_trade_no"));
			return null;
		// -- red packets and flash sales --
		case "Shopmerchant/addreds":
		case "Shopmerchant/addfastment": {
			s = shop(r.p("shopid"));
			boolean red = action.endsWith("addreds");
			Map<String, String> x = red ? s.red : s.fast;
			if (x == null) {
				x = new HashMap<>();
				x.put("r_id", id());
				x.put("shopid", s.id);
				if (red) {
					s.red = x;
				} else {
					s.fast = x;
					x.put("m_id", x.get("r_id"));
				}
			}
			copy(r, x, "shopname", "tore_price", "max_price", "s_time", "e_time", "s_type");
			return m("r_id", x.get("r_id"));
		}
		case "Shopmerchant/inforeds":
			return shop(r.p("shopid")).red;
		case "Shopmerchant/infofastment":
			return shop(r.p("shopid")).fast;
		case "Shopmerchant/userlistreds":
			return each(page(where(reversed(packets), x -> x.get("uid").equals(viewer) && (!r.has("shopid") || x.get("shopid")
					.equals(r.p("shopid")))), r, "item_count"), ShowApi::redJson);
		case "Shopmerchant/payinfo": {
			me(r);
			s = shop(r.p("shopid"));
			check(!r.has("m_id") || s.fast != null && s.fast.get("m_id").equals(r.p("m_id")), "抢购活动不存在");
			check(!r.has("r_id") || !where(packets, x -> x.get("u_rid").equals(r.p("r_id")) && x.get("uid").equals(viewer)
					&& redJson(x).get("type").equals(0)).isEmpty(), "红包不可用");
			Map<String, String> x = copy(r, new LinkedHashMap<String, String>(), "uid", "r_id", "m_id", "u_name", "tel", "shopid",
					"shopname", "tore_price", "max_price", "all_price", "price");
			x.put("orders", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id());
			x.put("u_rid", id());
			x.put("time", time(now()));
			x.put("s_time", s.fast.get("s_time"));
			x.put("e_time", s.fast.get("e_time"));
			sgOrders.add(x);
			if (!r.p("price").matches(".*[1-9].*")) {
				paid(x.get("orders")); // nothing to pay
			}
			return m("orders", x.get("orders"));
		}
		case "Shopmerchant/userlistfastment": {
			String key = r.p("searchkey");
			return page(where(reversed(sgOrders), x -> "1".equals(x.get("paid")) && (r.has("shopid") ? x.get("shopid").equals(
					r.p("shopid")) : x.get("uid").equals(viewer)) && (x.get("orders").contains(key) || String.valueOf(x.get("shopname")).contains(key))), r, "item_count");
		}
		default:
			throw new Fail("未知的接口: " + action);
		}
	}

	// ---- actions with more steps ----

	private Object post(User u, ApiServer.Req r, boolean video) {
		Feed f = new Feed();
		f.id = id();
		f.uid = u.uid;
		f.time = now();
		f.content = r.p("content");
		f.city = r.p("city_name");
		f.place = r.p("fplace_name");
		f.lng = r.p("flong");
		f.lat = r.p("flat");
		f.pics = pics(r.p("picinfo"));
		if (video) {
			check(r.has("video_url"), "视频上传失败");
			f.video = r.p("video_url");
			f.content += "###***" + f.video; // how the app's screens find the video of a feed
		}
		if (r.has("shopid")) {
			f.shopid = shop(r.p("shopid")).id;
		}
		Matcher m = TAG.matcher(r.p("content"));
		while (m.find()) {
			Topic t = m.group(1).equals("@") ? null : topic(m.group(1).equals("#") ? 1 : 2, m.group(2));
			if (t != null && !f.topics.contains(t.id)) {
				f.topics.add(t.id);
			}
		}
		if (f.place.length() > 0) {
			Topic t = topic(3, f.place);
			if (t.lat.length() == 0) {
				t.lat = f.lat;
				t.lng = f.lng;
			}
			t.stid = f.shopid != null ? f.shopid : t.stid;
			f.topics.add(t.id);
		}
		feeds.put(f.id, f);
		ats(r.p("content"), u, f);
		// a feed at a shop that gives a red packet brings the poster that packet, once
		String packet = "";
		Shop s = f.shopid == null ? null : shops.get(f.shopid);
		if (s != null && on(s.red) && where(packets, x -> x.get("uid").equals(u.uid) && x.get("r_id").equals(s.red.get("r_id"))).isEmpty()) {
			Map<String, String> x = new HashMap<>(s.red);
			x.put("uid", u.uid);
			x.put("s_time", String.valueOf(now()));
			x.put("e_time", String.valueOf(now() + 86400L * Math.max(1, (int) Double.parseDouble(s.red.get("s_time").matches("\\d+(\\.\\d+)?")
					? s.red.get("s_time") : "1"))));
			x.put("u_rid", id());
			packets.add(x);
			packet = x.get("r_id");
		}
		return m("fid", f.id, "packet", packet);
	}

	private Object claim(User u, ApiServer.Req r) {
		String name = r.p("stname").trim();
		check(name.length() > 0, "请输入商户名称");
		List<Shop> l = where(shops.values(), x -> x.f.get("stname").equals(name));
		check(l.isEmpty() || l.get(0).uid.equals(u.uid), "该商户名称已被认领");
		Shop s = l.isEmpty() ? new Shop() : l.get(0);
		if (s.id == null) {
			s.id = id();
			s.uid = u.uid;
			s.f.put("stnames", "");
			shops.put(s.id, s);
		}
		copy(r, s.f, "stname", "stype", "stpic", "stcase", "staddr", "stphone", "stam", "stpm", "stnames", "stlong", "stlat", "lkname", "pome",
				"lkpic", "sfzqpic", "sfzhpic", "lkstat");
		s.status = 1; // changed details go to the staff's review again
		return null;
	}

	private Map<String, Object> newNum(User u, long since) {
		Map<String, Object> n = m("uid", u.uid);
		String[][] keys = { { "at", "atme_num" }, { "com", "com_num" }, { "digg", "digg_num" }, { "follow", "follow_num" } };
		for (String[] k : keys) {
			n.put(k[1], where(notes, x -> x.to.equals(u.uid) && x.kind.equals(k[0]) && x.time > since).size());
		}
		n.put("dt_num", where(feeds.values(), x -> u.following.contains(x.uid) && x.time > since).size());
		n.put("sys_num", where(news, x -> Long.parseLong((String) x.get("ctime")) > since).size());
		n.put("sx_num", each(where(convs, c -> c.unread.getOrDefault(u.uid, 0) > 0),
				c -> m("from_uid", c.a.equals(u.uid) ? c.b : c.a, "num", c.unread.get(u.uid))));
		return n;
	}

	/** The find screen's users: who posted, filtered by sex, age, name and time of the last post; sorted by heat, time or distance. */
	private List<Object> userCovers(ApiServer.Req r) {
		Map<String, Feed> last = new HashMap<>();
		Map<String, Integer> heat = new HashMap<>();
		for (Feed x : newest(feeds.values())) {
			last.putIfAbsent(x.uid, x);
			heat.merge(x.uid, x.diggs.size() + x.cmts.size(), Integer::sum);
		}
		// the filter's active times: 15 minutes, 1 hour, 1 day, 3 days
		long[] within = { 0, 900, 3600, 86400, 3 * 86400 };
		int year = Calendar.getInstance().get(Calendar.YEAR), type = r.i("type", 0);
		List<User> l = where(users.values(), x -> {
			Feed lf = last.get(x.uid);
			int age = x.birthday.matches("\\d{4}.*") ? year - Integer.parseInt(x.birthday.substring(0, 4)) : -1;
			return lf != null && x.state != 2 && (!r.has("sex") || x.sex == r.i("sex", 0)) && x.uname.contains(r.p("key"))
					// the ends of the filter's age bar (0 and 50) mean no bound, so users of unknown age stay listed
					&& (r.i("age_min", 0) <= 0 || age >= r.i("age_min", 0)) && (r.i("age_max", 50) >= 50 || (age >= 0 && age <= r.i("age_max", 50)))
					&& (type < 1 || type >= within.length || lf.time >= now() - within[type]);
		});
		l.sort(Comparator.comparingInt(x -> -Integer.parseInt(last.get(x.uid).id)));
		if (r.p("sale").equals("1")) {
			l.sort(Comparator.comparingInt(x -> -heat.get(x.uid)));
		} else if (r.p("sale").equals("3") && r.has("xlong")) {
			l.sort(Comparator.comparingDouble(x -> far(dist(last.get(x.uid).lng, last.get(x.uid).lat, r.p("xlong"), r.p("xlat")))));
		}
		return each(page(l, r, "item_count"), x -> {
			Map<String, Object> info = userJson(x, r.p("uid"));
			info.put("dtime", dtime(last.get(x.uid).time));
			info.put("juli", juli(last.get(x.uid).lng, last.get(x.uid).lat, r));
			List<Feed> fs = feedsOf(x.uid);
			return m("feed", covers(fs.subList(0, Math.min(4, fs.size()))), "userInfo", info);
		});
	}

	// ---- JSON of the beans ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** UserInfo; is_follow/isfollow: 1 followed by the viewer, 3 both ways, 2 not followed, 0 the viewer. */
	private Map<String, Object> userJson(User u, String viewer) {
		int f = followCode(viewer, u.uid);
		Map<String, Object> m = m("uid", u.uid, "uname", u.uname, "avatar_small", u.avatar, "intro", u.intro, "sex", u.sex, "birthday",
				u.birthday, "vip", u.vip, "pert", "", "location", u.cityNames, "state", u.state, "u_num", u.uid, "countfeed", feedsOf(u.uid).size(),
				"isfollow", f, "is_follow", f, "dtime", dtime(u.time));
		if (u.uid.equals(viewer)) {
			m.put("mbnumber", u.phone);
			m.put("token", u.token);
		}
		return m;
	}

	private List<Object> usersJson(List<User> l, String viewer) {
		return each(l, u -> userJson(u, viewer));
	}

	/** Feed, as read by Feed.FromJson and by Gson. */
	private Map<String, Object> feedJson(Feed f, ApiServer.Req r) {
		User a = users.get(f.uid);
		List<Topic> ts = each(f.topics, topics::get);
		List<User> diggers = reversed(users(f.diggs));
		return m("feed_id", f.id, "uid", a.uid, "uname", a.uname, "avatar_small", a.avatar, "vip", a.vip, "vip_ico", "", "pert", "", "juli",
				juli(f.lng, f.lat, r), "content", f.content, "ctime", String.valueOf(f.time), "dtime", dtime(f.time), "city_name", f.city,
				"place", f.place, "sale", "", "is_digg", f.diggs.contains(r.p("uid")) ? 1 : 0, "digg_count", f.diggs.size(), "comment_count",
				f.cmts.size(), "stid", f.shopid == null ? "" : f.shopid, "stauds", "", "attach", f.pics, "diggusers",
				usersJson(diggers.subList(0, Math.min(10, diggers.size())), r.p("uid")), "tdname", each(f.ats, uid -> m("uid", uid, "uname",
						users.get(uid).uname)), "record", each(where(ts, t -> t.type == 1), t -> m("tid", t.id, "tname", t.name)), "brands",
				each(where(ts, t -> t.type == 2), t -> m("bid", t.id, "bname", t.name)), "is_follow", String.valueOf(followCode(r.p("uid"), a.uid)));
	}

	private List<Object> feedsJson(List<Feed> l, ApiServer.Req r) {
		return each(l, f -> feedJson(f, r));
	}

	/** FeedCover list */
	private static List<Object> covers(List<Feed> l) {
		return each(l, f -> m("feed_id", f.id, "attachmun", f.pics.size(), "attach", first(f)));
	}

	private static Object first(Feed f) {
		return f.pics.isEmpty() ? null : f.pics.get(0);
	}

	/** Tag */
	private Map<String, Object> topicJson(Topic t, ApiServer.Req r) {
		List<Feed> fs = feedsOf(t);
		return m("type", t.type, "topic_id", t.id, "topic_name", t.name, "count", String.valueOf(fs.size()), "sale", "", "pic",
				fs.isEmpty() || fs.get(0).pics.isEmpty() ? "" : fs.get(0).pics.get(0).get("attach_url"), "stid", t.stid, "collect",
				t.fans.contains(r.p("uid")) ? 1 : 0, "stauds", t.stid.length() > 0 && shops.containsKey(t.stid) && shops.get(t.stid).status == 2 ? "1" : "", "collectcount", t.fans.size(), "dtime", fs.isEmpty() ? "" : dtime(fs.get(0).time),
				"juli", juli(t.lng, t.lat, r), "plat", t.lat, "plong", t.lng);
	}

	private List<Object> topicsJson(List<Topic> l, ApiServer.Req r) {
		return each(l, t -> topicJson(t, r));
	}

	/** TagFeedCover list: each tag with the covers of its newest feeds. */
	private List<Object> tagCovers(List<Topic> l, ApiServer.Req r) {
		return each(l, t -> {
			List<Feed> fs = feedsOf(t);
			return m("topic", topicJson(t, r), "feed", covers(fs.subList(0, Math.min(4, fs.size()))));
		});
	}

	private List<Object> commentsJson(List<Cmt> l) {
		return each(l, c -> m("comment_id", c.id, "uid", c.uid, "uname", users.get(c.uid).uname, "avatar_small", users.get(c.uid).avatar,
				"ctime", String.valueOf(c.time), "content", c.content));
	}

	/** MessageCareBean, or MessageAboutYouBean (type 1 follow, 2 like, 3 comment). */
	private Map<String, Object> noteJson(Note n, User viewer, boolean care) {
		User a = users.get(n.from);
		Feed f = n.feed == null ? null : feeds.get(n.feed);
		if (care) {
			return m("title", (n.kind.equals("digg") ? "赞了" : "评论了") + (f == null ? "" : users.get(f.uid).uname) + "的作品", "uname",
					a.uname, "dtime", dtime(n.time), "avatar_small", a.avatar, "vip", a.vip, "attach", f == null ? null : f.pics, "from_uid",
					a.uid, "from_uname", a.uname, "uid", n.to, "ctime", String.valueOf(n.time), "feed_id", n.feed);
		}
		boolean com = n.kind.equals("com");
		return m("type", n.kind.equals("follow") ? 1 : com ? 3 : 2, "uid", a.uid, "avatar_small", a.avatar, "uname", a.uname, "vip", a.vip,
				"title", com ? "评论了你的作品" : n.text, "content", com ? n.text : "", "dtime", dtime(n.time), "attach", f == null ? null
						: first(f), "feed_id", n.feed, "ctime", String.valueOf(n.time), "is_follow", followCode(viewer.uid, a.uid));
	}

	/**
	 * Shop, with the relation of the user as the settings screen reads it (1 the owner who claimed it, 12 manager, 11 clerk)
	 * and the status as the app reads it (1 passed, 2 in review, 3 refused).
	 */
	private Map<String, Object> shopJson(Shop s, User u) {
		int rel = u == null ? 0 : relation(s, u);
		return m("shopid", s.id, "stid", s.id, "stname", s.f.get("stname"), "shopname", s.f.get("stname"), "stpic", s.f.get("stpic"),
				"relation", rel == 13 ? 1 : rel, "status", s.status == 2 ? 1 : s.status == 1 ? 2 : 3, "statusName", s.status == 2 ? "已认证"
						: s.status == 3 ? "拒绝" : "认证中", "uid", s.uid);
	}

	private List<Object> shopsOf(User u) {
		return each(where(shops.values(), s -> relation(s, u) > 0), s -> shopJson(s, u));
	}

	private List<Shop> branches(Shop s) {
		return each(where(Arrays.asList(s.f.get("stnames").split(",")), shops::containsKey), shops::get);
	}

	private Map<String, Object> shopInfo(Shop s, ApiServer.Req r) {
		Map<String, Object> m = new LinkedHashMap<>(s.f);
		m.remove("stnames");
		m.remove("stype");
		for (String[] c : where(Arrays.asList(CATEGORIES), c -> c[0].equals(s.f.get("stype")))) {
			m.put("stype", m("categoryId", c[0], "name", c[1], "type", 3));
		}
		int fan = s.fans.contains(r.p("uid")) ? 1 : 0;
		m.putAll(m("stid", s.id, "uid", s.uid, "stonceid", each(branches(s), x -> shopJson(x, null)), "staud", fan, "collect", fan, "juli",
				juli(s.f.get("stlong"), s.f.get("stlat"), r)));
		return m;
	}

	private Map<String, Object> shopZone(Shop s, User u, ApiServer.Req r) {
		List<Object> admins = usersJson(where(each(concat(s.top, s.bottom), this::byName), a -> a != null), r.p("uid"));
		int rel = u == null ? 0 : relation(s, u);
		boolean fan = u != null && s.fans.contains(u.uid);
		return m("stid", s.id, "stname", s.f.get("stname"), "stpic", s.f.get("stpic"), "staud", rel > 0 ? rel : fan ? 1 : 0, "stcase",
				s.f.get("stcase"), "staddr", s.f.get("staddr"), "stphone", s.f.get("stphone"), "stlong", s.f.get("stlong"), "stlat",
				s.f.get("stlat"), "shopdiscount", each(reversed(prodsOf(s.id, true)), this::productJson), "stonce", each(branches(s), x -> shopJson(x, null)),
				"shopadmin", admins, "fastment", on(s.fast) ? s.fast : null, "shoppacket", on(s.red) ? redJson(s.red) : null, "signes", u != null
						&& s.signs.contains(u.uid + "@" + today()) ? 1 : 0, "collect", fan ? 1 : 0, "shopusers",
				usersJson(reversed(users(s.fans)), r.p("uid")));
	}

	private Map<String, Object> shopShow(Shop s, String viewer, ApiServer.Req r) {
		List<Prod> ps = prodsOf(s.id, true);
		Prod p = ps.isEmpty() ? null : ps.get(ps.size() - 1);
		User boss = user(s.uid);
		return m("shopid", s.id, "shopimage", s.f.get("stpic"), "shopname", s.f.get("stname"), "staddr", s.f.get("staddr"), "sale", "",
				"is_digg", p != null && p.diggs.contains(viewer) ? 1 : 0, "digg_count", p == null ? 0 : p.diggs.size(), "comment_count",
				p == null ? 0 : p.cmts.size(), "collect", s.fans.contains(viewer) ? 1 : 0, "diggusers", p == null ? new ArrayList<>()
						: usersJson(reversed(users(p.diggs)), viewer), "attach", p == null ? null : good(p, viewer), "juli", juli(s.f.get("stlong"),
						s.f.get("stlat"), r), "shop_uname", boss.uname, "shop_uid", boss.uid, "shop_avatar_small", boss.avatar);
	}

	/** Product */
	private Map<String, Object> productJson(Prod p) {
		Map<String, Object> m = new LinkedHashMap<>(p.f);
		Shop s = shops.get(p.shopid);
		m.putAll(m("dsid", p.id, "shopid", p.shopid, "uid", p.uid, "shoppic", s == null ? "" : s.f.get("stpic"), "dsnum",
				String.valueOf(where(orders.values(), o -> o.dsid.equals(p.id)).size()), "dsleix", num(p.f.get("dsleix")), "sjno",
				num(p.f.get("sjno"))));
		return m;
	}

	/** Good */
	private Map<String, Object> good(Prod p, String viewer) {
		User boss = user(shops.containsKey(p.shopid) ? shops.get(p.shopid).uid : p.uid);
		return m("dsid", p.id, "dsname", p.f.get("dsname"), "dspic", p.f.get("dspic"), "dsmos", p.f.get("dsmos"), "dstid", p.shopid,
				"dsyuantype", p.f.get("dsyuan"), "shop_uid", boss.uid, "shop_uname", boss.uname, "shop_avatar_small", boss.avatar, "content",
				p.f.get("content"), "dspicadd", p.f.get("dspicadd"), "dtime", dtime(p.time), "digg_count", p.diggs.size(), "comment_count",
				p.cmts.size(), "is_digg", p.diggs.contains(viewer) ? 1 : 0, "diggusers", usersJson(reversed(users(p.diggs)), viewer));
	}

	private Map<String, Object> productDetail(Prod p, String viewer, ApiServer.Req r) {
		List<Cmt> cs = reversed(p.cmts);
		return m("dsid", p.id, "dsname", p.f.get("dsname"), "dsmos", p.f.get("dsmos"), "dsleix", p.f.get("dsleix"), "dspic",
				each(where(Arrays.asList(String.valueOf(p.f.get("dspic")).split("\\|")), x -> x.length() > 0 && !x.equals("null")),
						this::img), "shop", shops.containsKey(p.shopid) ? shopInfo(shops.get(p.shopid), r) : null, "dsyuan", p.f.get("dsyuan"),
				"state", p.f.get("state"), "sjno", num(p.f.get("sjno")), "dtime", dtime(p.time), "digg_count", p.diggs.size(), "is_digg",
				p.diggs.contains(viewer) ? 1 : 0, "diggusers", usersJson(reversed(users(p.diggs)), viewer), "comment_count", p.cmts.size(),
				"comments", commentsJson(cs.subList(0, Math.min(10, cs.size()))), "content", p.f.get("content"));
	}

	/** Order */
	private Map<String, Object> orderJson(Order o) {
		return m("id", o.id, "orders", o.no, "uid", o.uid, "uname", user(o.uid).uname, "dlgoujia", orderField(o, "dsmos"), "price",
				orderField(o, "dsmos"), "title", orderField(o, "dsname"), "dsname", orderField(o, "dsname"), "num", "1", "dsid", o.dsid, "dspic",
				orderField(o, "dspic").split("\\|")[0], "shopid", o.shopid, "dealnum", !o.paid ? 0 : o.dealt > 0 ? 2 : 1, "dlikid", o.id, "dliktime",
				time(o.time), "dlikdeal", !o.paid ? "未支付" : o.dealt > 0 ? "已使用" : "待使用");
	}

	private Map<String, Object> orderDetail(Order o) {
		Map<String, Object> m = orderJson(o);
		Map<String, String> s = shops.containsKey(o.shopid) ? shops.get(o.shopid).f : new HashMap<String, String>();
		m.putAll(m("state", orderField(o, "state"), "dsmos", orderField(o, "dsmos"), "dsyuan", orderField(o, "dsyuan"), "stname", s.get("stname"),
				"staddr", s.get("staddr"), "stphone", s.get("stphone"), "mbnumber", user(o.uid).phone, "dluid", o.dluid, "dlname",
				o.dluid.length() > 0 ? user(o.dluid).uname : "", "dlcltime", o.dealt > 0 ? time(o.dealt) : "", "dlremark", o.remark, "link", "",
				"code", o.code));
		return m;
	}

	/** A shop's red packet or flash sale that its owner switched on (s_type 1; 0 is off). */
	private static boolean on(Map<String, String> setting) {
		return setting != null && "1".equals(setting.get("s_type"));
	}

	/** Red packet; type 0 usable, 1 used, 3 out of date (the shop's own settings are usable). */
	private static Map<String, Object> redJson(Map<String, String> x) {
		Map<String, Object> m = new LinkedHashMap<>(x);
		boolean late = x.containsKey("u_rid") && x.get("e_time") != null && x.get("e_time").matches("\\d+")
				&& Long.parseLong(x.get("e_time")) < now();
		m.put("type", "1".equals(x.get("used")) ? 1 : late ? 3 : 0);
		return m;
	}

	/** A product order or a flash-sale order is paid; a red packet it used is spent. */
	private void paid(String no) {
		if (orders.containsKey(no)) {
			orders.get(no).paid = true;
			return;
		}
		List<Map<String, String>> l = where(sgOrders, x -> x.get("orders").equals(no));
		check(!l.isEmpty(), "订单不存在");
		l.get(0).put("paid", "1");
		for (Map<String, String> x : where(packets, x -> x.get("u_rid").equals(l.get(0).get("r_id")))) {
			x.put("used", "1");
		}
	}

	/** ImageInfo of a picture; the size is read from the picture when this server holds it. */
	private Map<String, Object> img(String url) {
		String w = "640", h = "640";
		try {
			BufferedImage im = ImageIO.read(new ByteArrayInputStream(server.fileOf(url)));
			w = String.valueOf(im.getWidth());
			h = String.valueOf(im.getHeight());
		} catch (Exception e) {
			// not held here, or not a picture: the default size
		}
		return m("attach_url", url, "attach_small", url, "attach_middle", url, "attach_width", w, "attach_height", h);
	}

	/** picinfo: the picture URLs joined by | (as UploadImgsUtil sends them), or by , or ; */
	private List<Map<String, Object>> pics(String picinfo) {
		return each(where(Arrays.asList(picinfo.split("[|,;]")), x -> x.trim().length() > 0), x -> img(x.trim()));
	}

	// ---- state helpers ----

	private String id() {
		return String.valueOf(++seq);
	}

	/** The server's own clock in seconds (new Date(): Robolectric's clock is the device's, not the server's). */
	private static long now() {
		return new Date().getTime() / 1000;
	}

	private static void check(boolean ok, String msg) {
		if (!ok) {
			throw new Fail(msg);
		}
	}

	private User newUser(String phone, String pass) {
		User u = new User();
		u.uid = id();
		u.phone = phone;
		u.pass = pass == null ? "" : pass;
		u.time = now();
		u.token = Long.toHexString(rnd.nextLong());
		users.put(u.uid, u);
		return u;
	}

	private User user(String uid) {
		check(users.containsKey(uid), "用户不存在");
		return users.get(uid);
	}

	private User me(ApiServer.Req r) {
		check(users.containsKey(r.p("uid")), "请先登录");
		return users.get(r.p("uid"));
	}

	private User byPhone(String phone) {
		List<User> l = where(users.values(), u -> phone.equals(u.phone));
		return l.isEmpty() ? null : l.get(0);
	}

	private User byName(String name) {
		List<User> l = where(users.values(), u -> u.uname.length() > 0 && u.uname.equals(name));
		return l.isEmpty() ? null : l.get(0);
	}

	private void setName(User u, String name) {
		check(name.length() > 0, "请输入昵称");
		check(byName(name) == null || byName(name) == u, "该昵称已被使用");
		u.uname = name;
	}

	private void checkSms(ApiServer.Req r) {
		check(r.p("exnum").equals(sms.get(r.p("mbnumber"))), "验证码错误");
	}

	private int followCode(String viewer, String uid) {
		User v = users.get(viewer), u = users.get(uid);
		return v == null || u == null || v == u ? 0 : v.following.contains(uid) ? (u.following.contains(viewer) ? 3 : 1) : 2;
	}

	private List<User> users(Iterable<String> uids) {
		return each(where(uids, users::containsKey), users::get);
	}

	private List<User> fans(String uid) {
		return where(users.values(), u -> u.following.contains(uid));
	}

	private Feed feed(String id) {
		check(feeds.containsKey(id), "作品不存在或已删除");
		return feeds.get(id);
	}

	private List<Feed> feedsOf(String uid) {
		return where(newest(feeds.values()), f -> f.uid.equals(uid));
	}

	private List<Feed> feedsOf(Topic t) {
		return where(newest(feeds.values()), f -> f.topics.contains(t.id));
	}

	private static List<Feed> newest(Iterable<Feed> fs) {
		List<Feed> l = where(fs, f -> true);
		l.sort(Comparator.comparingInt(f -> -Integer.parseInt(f.id)));
		return l;
	}

	/** Tags with the most feeds first. */
	private List<Topic> hot() {
		List<Topic> l = new ArrayList<>(topics.values());
		Map<String, Integer> count = new HashMap<>();
		for (Topic t : l) {
			count.put(t.id, feedsOf(t).size());
		}
		l.sort(Comparator.comparingInt(t -> -count.get(t.id)));
		return l;
	}

	private Topic topic(String id) {
		check(topics.containsKey(id), "标签不存在");
		return topics.get(id);
	}

	/** The tag of this type and name, made when it is first used. */
	private Topic topic(int type, String name) {
		check(name.trim().length() > 0, "标签不存在");
		for (Topic t : where(topics.values(), x -> x.type == type && x.name.equals(name))) {
			return t;
		}
		Topic t = new Topic();
		t.id = id();
		t.type = type;
		t.name = name;
		topics.put(t.id, t);
		return t;
	}

	private Cmt cmt(User u, String content) {
		check(content.trim().length() > 0, "请输入评论内容");
		Cmt c = new Cmt();
		c.id = id();
		c.uid = u.uid;
		c.content = content;
		c.time = now();
		return c;
	}

	private void delCmt(List<Cmt> l, String cmid, User u, String owner) {
		List<Cmt> found = where(l, c -> c.id.equals(cmid));
		check(!found.isEmpty(), "评论不存在");
		check(found.get(0).uid.equals(u.uid) || owner.equals(u.uid), "没有权限删除该评论");
		l.remove(found.get(0));
	}

	/** The users named with @ in a text are told (and kept on the feed). */
	private void ats(String text, User from, Feed f) {
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			User at = m.group(1).equals("@") ? byName(m.group(2)) : null;
			if (at != null && !f.ats.contains(at.uid)) {
				f.ats.add(at.uid);
				note(at.uid, "at", from.uid, f.id, "提到了你");
			}
		}
	}

	private void note(String to, String kind, String from, String feed, String text) {
		if (!to.equals(from)) {
			Note n = new Note();
			n.to = to;
			n.kind = kind;
			n.from = from;
			n.feed = feed;
			n.text = text;
			n.time = now();
			notes.add(n);
		}
	}

	private Shop shop(String id) {
		check(shops.containsKey(id), "商户不存在");
		return shops.get(id);
	}

	private static int relation(Shop s, User u) {
		return s.uid.equals(u.uid) ? 13 : s.top.contains(u.uname) ? 12 : s.bottom.contains(u.uname) ? 11 : 0;
	}

	private static void admin(Shop s, User u) {
		check(relation(s, u) > 0, "您不是该商户的管理员");
		check(s.status == 2, "商户尚未通过认证");
	}

	private List<String> names(String joined) {
		List<String> l = where(Arrays.asList(joined.trim().split("\\s*,\\s*")), n -> n.length() > 0);
		for (String n : l) {
			check(byName(n) != null, "用户" + n + "不存在");
		}
		return l;
	}

	private Prod prod(String id) {
		check(prods.containsKey(id), "优惠不存在");
		return prods.get(id);
	}

	/** A field of the product as the order bought it. */
	private static String orderField(Order o, String key) {
		return String.valueOf(o.f.get(key));
	}

	/** The conversation between these two users (none or one). */
	private List<Conv> convsOf(String x, String y) {
		return where(convs, c -> c.a.equals(x) && c.b.equals(y) || c.b.equals(x) && c.a.equals(y));
	}

	private List<Prod> prodsOf(String shopid, boolean onSale) {
		return where(prods.values(), p -> p.shopid.equals(shopid) && (!onSale || onSale(p)));
	}

	/** sjno 1 on the shelf, 2 off (the app's product form; state is its after-sale note); without sjno, state "1" is on sale. */
	private static boolean onSale(Prod p) {
		return p.f.containsKey("sjno") ? "1".equals(p.f.get("sjno")) : "1".equals(p.f.get("state"));
	}

	private Order order(String no) {
		check(orders.containsKey(no), "订单不存在");
		return orders.get(no);
	}

	/** Money of the handled orders of a shop, by handling time, and of its paid flash-sale orders, by order time. */
	private double income(Shop s, long from, long to) {
		return income(s, from, to, "");
	}

	/** type "1": the product (group-buy) orders only, "2": the flash-sale orders only, else both. */
	private double income(Shop s, long from, long to, String type) {
		double sum = 0;
		for (Order o : where(orders.values(), o -> !type.equals("2") && o.shopid.equals(s.id) && o.dealt > 0 && o.dealt >= from && o.dealt < to)) {
			sum += orderField(o, "dsmos").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(orderField(o, "dsmos")) : 0;
		}
		for (Map<String, String> x : where(sgOrders, x -> !type.equals("1") && s.id.equals(x.get("shopid")) && "1".equals(x.get("paid")))) {
			try {
				long t = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(x.get("time")).getTime() / 1000;
				sum += t >= from && t < to && String.valueOf(x.get("price")).matches("\\d+(\\.\\d+)?") ? Double.parseDouble(x.get("price")) : 0;
			} catch (java.text.ParseException e) {
				// no time: not counted
			}
		}
		return sum;
	}

	// ---- small helpers ----

	static <T> List<T> where(Iterable<T> it, Predicate<T> p) {
		List<T> l = new ArrayList<>();
		for (T t : it) {
			if (p.test(t)) {
				l.add(t);
			}
		}
		return l;
	}

	static <T, R> List<R> each(Iterable<T> it, Function<T, R> f) {
		List<R> l = new ArrayList<>();
		for (T t : it) {
			l.add(f.apply(t));
		}
		return l;
	}

	private static <T> List<T> page(List<T> l, ApiServer.Req r, String sizeKey) {
		int size = Math.max(1, r.i(sizeKey, 10)), from = Math.min(l.size(), (Math.max(1, r.i("page", 1)) - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static <T> List<T> reversed(Iterable<T> it) {
		List<T> l = where(it, t -> true);
		Collections.reverse(l);
		return l;
	}

	private static List<String> concat(List<String> a, List<String> b) {
		List<String> l = new ArrayList<>(a);
		l.addAll(b);
		return l;
	}

	static <M extends Map<String, ? super String>> M copy(ApiServer.Req r, M to, String... keys) {
		for (String k : keys) {
			if (r.params.containsKey(k)) {
				to.put(k, r.p(k));
			}
		}
		return to;
	}

	private static int num(String s) {
		return s != null && s.matches("-?\\d+") ? Integer.parseInt(s) : 0;
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String time(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
	}

	private static String dtime(long sec) {
		long d = Math.max(0, now() - sec);
		return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d < 30 * 86400 ? d / 86400 + "天前" : time(sec);
	}

	/** Distance in metres, or -1 when a point is unknown. */
	private static double dist(String lng1, String lat1, String lng2, String lat2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			return 6371000 * Math.acos(Math.max(-1, Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl))));
		} catch (Exception e) {
			return -1;
		}
	}

	/** Unknown distances sort last. */
	private static double far(double d) {
		return d < 0 ? Double.MAX_VALUE : d;
	}

	private static String juli(String lng, String lat, ApiServer.Req r) {
		double d = dist(lng, lat, r.p("ulong"), r.p("ulat"));
		return d < 0 ? "" : d < 1000 ? (int) d + "m" : String.format("%.1fkm", d / 1000);
	}
}
