// Part of the replacement for the app's server (see ApiServer): the customer-service SDK's HTTP
// side. POST /mobileapi.php with "action" (the SDK's DAOs), POST /yst2/index.php/Works/<act> (work
// tickets), GET /log_system/log (LogPost). Answers are {"data":..,"status":{"succeed":"1"|"0",..}}.
package com.torvero.oneshow.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class YstApi {
	private final ApiServer server;
	private final Random rnd = new Random();
	private int seq = 1000;
	ApiServer.ChatAccountListener accountListener;

	/** Chat accounts: user -> password (the service staff and every registered device). */
	final Map<String, String> accounts = new LinkedHashMap<String, String>();
	/** Device (viIden) -> its chat user. */
	final Map<String, String> devices = new HashMap<String, String>();
	/** Service staff by chat user: name, userPhoto, tell, position, qq, email, otherText. */
	final Map<String, Map<String, Object>> staff = new LinkedHashMap<String, Map<String, Object>>();
	/** App users bound to a chat user, by bindIden (MD5(comId + uid)). */
	final Map<String, Map<String, Object>> binds = new LinkedHashMap<String, Map<String, Object>>();
	/** bindIden -> the bindIdens it has chatted with. */
	final Map<String, Set<String>> history = new HashMap<String, Set<String>>();
	final List<Map<String, String>> tracks = new ArrayList<Map<String, String>>(), visits = new ArrayList<Map<String, String>>(),
			works = new ArrayList<Map<String, String>>(), replies = new ArrayList<Map<String, String>>(),
			logs = new ArrayList<Map<String, String>>();
	final Map<String, Integer> faqVotes = new HashMap<String, Integer>();
	/** The operators' marketing rules (marketingList): registerTips, tips, globalGoodsRule, goodsRule. */
	final Map<String, Object> marketing = new LinkedHashMap<String, Object>();
	/** Service staff who are not at work (serviceList answers them with status "0"). */
	final Set<String> offline = new java.util.HashSet<String>();
	/** The largest file the "file" action takes (bytes); larger ones are refused. */
	int fileLimit = Integer.MAX_VALUE;
	/** serviceList answers in the tips mode (type "tips"). */
	boolean tips;
	/** FAQ configuration: {category id, category, question id, question, answer}. */
	static final String[][] FAQ = { { "1", "使用帮助", "11", "怎样联系客服?", "在客服列表中选择一位客服即可开始对话。" },
			{ "1", "使用帮助", "12", "怎样提交工单?", "在帮助页面点击提交工单, 填写标题和内容后提交。" } };

	YstApi(ApiServer server) {
		this.server = server;
		Map<String, Object> op = ShowApi.m("openfireId", "op1001", "name", "客服小悠", "userPhoto", "", "tell", "4000000000",
				"position", "客服", "qq", "", "email", "", "otherText", "");
		staff.put("op1001", op);
		accounts.put("op1001", "op1001pass");
	}

	synchronized Map<String, Object> handle(String action, ApiServer.Req r) {
		try {
			return ShowApi.m("data", route(action, r), "status", ShowApi.m("succeed", "1", "error_code", "0", "error_desc", ""));
		} catch (ShowApi.Fail e) {
			return ShowApi.m("status", ShowApi.m("succeed", "0", "error_code", "1", "error_desc", e.getMessage()));
		}
	}

	private Object route(String action, ApiServer.Req r) {
		if (!r.has("comId") && !action.startsWith("log")) {
			throw new ShowApi.Fail("comId is empty");
		}
		switch (action) {
		case "registerDevice": {
			if (!r.has("viIden")) {
				throw new ShowApi.Fail("viIden is empty");
			}
			String user = devices.get(r.p("viIden"));
			if (user == null) {
				user = "yk" + (++seq);
				devices.put(r.p("viIden"), user);
				accounts.put(user, Long.toHexString(rnd.nextLong()));
				if (accountListener != null) {
					accountListener.accountCreated(user, accounts.get(user));
				}
			}
			return ShowApi.m("openfireId", user, "password", accounts.get(user));
		}
		case "ptopBind": {
			guest(r);
			Map<String, Object> row = binds.get(r.p("bindIden"));
			if (row == null) {
				row = ShowApi.m("ptopid", String.valueOf(++seq));
				binds.put(r.p("bindIden"), row);
			}
			row.putAll(ShowApi.m("openfireId", r.p("guestId"), "userPhoto", r.p("userPhoto"), "name", r.p("name"), "tell",
					r.p("tell"), "email", r.p("email"), "qq", r.p("qq"), "otherText", r.p("otherText"), "status", "1"));
			return ShowApi.m("chat", list(row), "type", "chat", "status", "1");
		}
		case "getOpinfo": {
			Map<String, Object> peer = binds.get(r.p("to"));
			if (!binds.containsKey(r.p("viIden")) || peer == null) {
				throw new ShowApi.Fail("对方还没有开通聊天");
			}
			seen(r.p("viIden"), r.p("to"));
			seen(r.p("to"), r.p("viIden"));
			Map<String, Object> row = new LinkedHashMap<String, Object>(peer);
			row.put("id", peer.get("ptopid"));
			return ShowApi.m("chat", list(row), "type", "chat", "status", "1");
		}
		case "ptopHistoryList": {
			List<Object> l = new ArrayList<Object>();
			Set<String> peers = history.get(r.p("viIden"));
			for (String b : peers == null ? new LinkedHashSet<String>() : peers) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(binds.get(b));
				row.put("tel", row.remove("tell"));
				l.add(row);
			}
			return ShowApi.m("list", l, "status", "1");
		}
		case "serviceList": {
			guest(r);
			List<Object> l = new ArrayList<Object>();
			List<Object> on = new ArrayList<Object>();
			for (Map<String, Object> s : staff.values()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(s);
				row.put("status", offline.contains(s.get("openfireId")) ? "0" : "1");
				l.add(row);
				if (!offline.contains(s.get("openfireId"))) {
					on.add(row);
				}
			}
			// Dispatch: the tips mode offers the staff at work; one staff member at work takes the chat.
			if (tips && !on.isEmpty()) {
				return ShowApi.m("chat", on, "type", "tips");
			}
			if (on.size() == 1) {
				return ShowApi.m("chat", on, "type", "chat");
			}
			int size = 10, pMax = Math.max(1, (l.size() + size - 1) / size), p = Math.min(pMax, Math.max(1, r.i("p", 1)));
			return ShowApi.m("list", l.subList((p - 1) * size, Math.min(l.size(), p * size)), "pMax", pMax, "type", "list");
		}
		case "getUserInfo": {
			Map<String, Object> info = staff.get(r.p("openfireId"));
			for (Map<String, Object> b : binds.values()) {
				info = info == null && r.p("openfireId").equals(b.get("openfireId")) ? b : info;
			}
			if (info == null) {
				throw new ShowApi.Fail("没有此用户");
			}
			return info;
		}
		case "marketingList":
			guest(r);
			return marketing;
		case "putTMT":
			tracks.add(copy(guest(r), r, "tableType", "content"));
			return null;
		case "newCon":
			visits.add(copy(guest(r), r, "inTime", "viTime", "viSum", "goodsId", "goodsTitle", "goodsPrice", "goodsImg",
					"goodsViTime", "goodsViSumTime", "goodsViSum"));
			return null;
		case "faqList": {
			Map<String, Map<String, Object>> cats = new LinkedHashMap<String, Map<String, Object>>();
			for (String[] q : FAQ) {
				if (!cats.containsKey(q[0])) {
					cats.put(q[0], ShowApi.m("id", q[0], "title", q[1], "child", new ArrayList<Object>()));
				}
				@SuppressWarnings("unchecked")
				List<Object> child = (List<Object>) cats.get(q[0]).get("child");
				child.add(ShowApi.m("id", q[2], "title", q[3], "content", q[4]));
			}
			return ShowApi.m("list", new ArrayList<Object>(cats.values()));
		}
		case "faqCountYesNo": {
			String key = r.p("qid") + ":" + r.p("tableType");
			faqVotes.put(key, faqVotes.containsKey(key) ? faqVotes.get(key) + 1 : 1);
			return null;
		}
		case "file": {
			byte[] data = r.files.get("fileData");
			if (data == null) {
				throw new ShowApi.Fail("没有文件");
			}
			if (data.length > fileLimit) {
				throw new ShowApi.Fail("文件太大");
			}
			String name = r.fileNames.get("fileData");
			return server.fileUrl(server.saveFile(name.contains(".") ? name : name + "." + r.p("format"), data));
		}
		case "add_works": {
			Map<String, String> w = copy(guest(r), r, "title", "content", "tell");
			if (!r.has("title") || !r.has("content")) {
				throw new ShowApi.Fail("请填写标题和内容");
			}
			w.put("id", String.valueOf(++seq));
			w.put("date", time());
			works.add(w);
			return ShowApi.m("id", w.get("id"));
		}
		case "get_works_list": {
			String guest = guest(r).get("guestId");
			List<Object> l = new ArrayList<Object>();
			for (int i = works.size() - 1; i >= 0; i--) {
				Map<String, String> w = works.get(i);
				if (w.get("guestId").equals(guest)) {
					l.add(ShowApi.m("id", w.get("id"), "title", w.get("title"), "content", w.get("content"), "tell", w.get("tell"),
							"date", w.get("date")));
				}
			}
			return ShowApi.m("list", l);
		}
		case "add_reply": {
			String guest = guest(r).get("guestId");
			Map<String, String> work = null;
			for (Map<String, String> w : works) {
				work = w.get("id").equals(r.p("pid")) && w.get("guestId").equals(guest) ? w : work;
			}
			if (work == null || !r.has("content")) {
				throw new ShowApi.Fail(work == null ? "没有此工单" : "请填写回复内容");
			}
			Map<String, String> x = new HashMap<String, String>();
			x.put("id", String.valueOf(++seq));
			x.put("pid", work.get("id"));
			x.put("guestId", guest);
			x.put("userName", guest);
			x.put("content", r.p("content"));
			x.put("date", time());
			replies.add(x);
			return ShowApi.m("id", x.get("id"));
		}
		case "get_new_message": {
			String guest = guest(r).get("guestId");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> x : replies) {
				if (x.get("guestId").equals(guest)) {
					l.add(ShowApi.m("id", x.get("id"), "pid", x.get("pid"), "content", x.get("content"), "userName", x.get("userName"),
							"date", x.get("date")));
				}
			}
			return ShowApi.m("list", l);
		}
		case "log":
			logs.add(copy(new HashMap<String, String>(), r, "projectName", "projectType", "url"));
			return null;
		default:
			throw new ShowApi.Fail("unknown action: " + action);
		}
	}

	/** A further service staff member with a chat account. */
	synchronized void addStaff(String openfireId, String password, String name) {
		staff.put(openfireId, ShowApi.m("openfireId", openfireId, "name", name, "userPhoto", "", "tell", "", "position", "客服", "qq", "",
				"email", "", "otherText", ""));
		accounts.put(openfireId, password);
		if (accountListener != null) {
			accountListener.accountCreated(openfireId, password);
		}
	}

	/** Staff's answer to the newest work ticket of a guest; returns the ticket id, or null when it has none. */
	synchronized String replyLastWork(String guestId, String userName, String content) {
		for (int i = works.size() - 1; i >= 0; i--) {
			if (works.get(i).get("guestId").equals(guestId)) {
				Map<String, String> x = new HashMap<String, String>();
				x.put("id", String.valueOf(++seq));
				x.put("pid", works.get(i).get("id"));
				x.put("guestId", guestId);
				x.put("userName", userName);
				x.put("content", content);
				x.put("date", time());
				replies.add(x);
				return x.get("pid");
			}
		}
		return null;
	}

	/** The calling guest (a chat user handed out by registerDevice). */
	private Map<String, String> guest(ApiServer.Req r) {
		if (!accounts.containsKey(r.p("guestId"))) {
			throw new ShowApi.Fail("guestId is not registered");
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("guestId", r.p("guestId"));
		m.put("time", time());
		return m;
	}

	private void seen(String a, String b) {
		if (!history.containsKey(a)) {
			history.put(a, new LinkedHashSet<String>());
		}
		history.get(a).add(b);
	}

	private static List<Object> list(Object o) {
		List<Object> l = new ArrayList<Object>();
		l.add(o);
		return l;
	}

	private static Map<String, String> copy(Map<String, String> to, ApiServer.Req r, String... keys) {
		for (String k : keys) {
			if (r.params.containsKey(k)) {
				to.put(k, r.p(k));
			}
		}
		return to;
	}

	private static String time() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
