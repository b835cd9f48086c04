// Replacement for the app's HTTP API server, which can't be had here. A small working server on
// 127.0.0.1 (JDK HttpServer) with in-memory state, started in the same JVM by the tests and by the
// start command. It serves:
//   /index.php?app=mobile&mod=<Mod>&act=<act>  the app's API (ServerDao, the chat module's DAOs), see ShowApi
//   /upload                                    the file upload that PostYunUtils posts to
//   /files/<name>                              the uploaded files
//   /mobileapi.php, /yst2/index.php/Works/<act>, /log_system/log, /app/files/allImages/<name>
//                                              the customer-service SDK's server, see YstApi
package com.torvero.oneshow.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start with {@code ApiServer server = ApiServer.start();} (any free port) or {@code start(port)}.
 * Starting sets the system properties the app's network layer reads: "oneshow.api.base" (base URL
 * of NetHttpClient), "oneshow.upload.base" (PostYunUtils) and "oneshow.yst.fixedhost" (the
 * customer-service SDK's HttpJsonUtils: its fixed-IP log/file host). {@link #stop()} ends it.
 */
public class ApiServer {
	public static final String API_BASE_PROPERTY = "oneshow.api.base";
	public static final String UPLOAD_BASE_PROPERTY = "oneshow.upload.base";
	public static final String YST_FIXED_HOST_PROPERTY = "oneshow.yst.fixedhost";
	/** Base URL for the customer-service SDK's hosts (set here; the SDK's network code does not read it yet). */
	public static final String YST_BASE_PROPERTY = "oneshow.yst.base";

	/** Told of every chat (XMPP) account the server hands out, so that the chat server lets it log in. */
	public interface ChatAccountListener {
		void accountCreated(String user, String password);
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final String base;
	/** Uploaded (and seeded) files by name. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger fileSeq = new AtomicInteger(1);
	final ShowApi show;
	final YstApi yst;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		show = new ShowApi(this);
		yst = new YstApi(this);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	public static ApiServer start() {
		return start(0);
	}

	public static ApiServer start(int port) {
		try {
			ApiServer server = new ApiServer(port);
			System.setProperty(API_BASE_PROPERTY, server.base);
			System.setProperty(UPLOAD_BASE_PROPERTY, server.base + "upload");
			System.setProperty(YST_FIXED_HOST_PROPERTY, "127.0.0.1:" + server.getPort());
			System.setProperty(YST_BASE_PROPERTY, "http://127.0.0.1:" + server.getPort());
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("api server did not start", e);
		}
	}

	public void stop() {
		http.stop(0);
		if (base.equals(System.getProperty(API_BASE_PROPERTY))) {
			System.clearProperty(API_BASE_PROPERTY);
			System.clearProperty(UPLOAD_BASE_PROPERTY);
			System.clearProperty(YST_FIXED_HOST_PROPERTY);
			System.clearProperty(YST_BASE_PROPERTY);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/" */
	public String getBaseUrl() {
		return base;
	}

	/** The SMS gateway's stand-in: the last code "sent" to this phone, or null. */
	public String getLastSmsCode(String phone) {
		return show.lastSms(phone);
	}

	/** The staff review of a shop registration: status 2 (passed) or 3 (refused). */
	public void reviewShop(String stid, boolean pass) {
		show.reviewShop(stid, pass, "");
	}

	/** The staff refuse (or pass) a shop registration, giving the reason its owner's form shows. */
	public void reviewShop(String stid, boolean pass, String reason) {
		show.reviewShop(stid, pass, reason);
	}

	/** PayPal's side (a billing stand-in): only a test's own call makes this payment id paid, for one order. */
	public void payPalPaid(String payId) {
		show.payPalPaid(payId);
	}

	/** The staff review of a V request: type 4 (passed, the user becomes V) or 3 (refused). */
	public void reviewV(String uid, boolean pass) {
		show.reviewV(uid, pass);
	}

	/** The reports of feeds sent so far (uid, aid = the feed, fuid = its author, reason), for the operators. */
	public java.util.List<Map<String, String>> getReports() {
		synchronized (show) {
			return new java.util.ArrayList<Map<String, String>>(show.reports);
		}
	}

	/** The push registration id the user's phone reported (User/setRegId), or null. */
	public String getRegId(String uid) {
		return show.regId(uid);
	}

	/**
	 * The push service's side: the private-message pushes (JPush custom messages) handed out for this
	 * user since the last call, each the extras JSON ({f, t, c, p, i, d, tp}) that jpush.MyReceiver reads.
	 */
	public java.util.List<String> takePushes(String uid) {
		return show.takePushes(uid);
	}

	/** A system notice from the operators, listed in every user's news. */
	public void sendNews(String title, String link) {
		show.addNews(title, link);
	}

	/**
	 * The chat accounts handed out so far (user -> password): the seeded service staff ("op1001")
	 * and one per device registered through the SDK's registerDevice.
	 */
	public Map<String, String> getChatAccounts() {
		synchronized (yst) {
			return new LinkedHashMap<String, String>(yst.accounts);
		}
	}

	public void setChatAccountListener(ChatAccountListener listener) {
		synchronized (yst) {
			yst.accountListener = listener;
		}
	}

	/** A service staff member comes to work or leaves (serviceList lists them online or offline). */
	public void setStaffOnline(String openfireId, boolean online) {
		synchronized (yst) {
			if (online) {
				yst.offline.remove(openfireId);
			} else {
				yst.offline.add(openfireId);
			}
		}
	}

	/**
	 * The operators' marketing rule of one section (JSON): "registerTips" / "tips" {time (s), text, img, num},
	 * "globalGoodsRule" [{type in|out, time, num, text, img}], "goodsRule" [{goodsId, type in|out, text, img}].
	 */
	public void setMarketing(String section, String json) {
		synchronized (yst) {
			yst.marketing.put(section, new com.google.gson.JsonParser().parse(json));
		}
	}

	/** What the SDK posted so far: "log" (LogPost: projectType, url), "newCon" (visits), "putTMT" (tableType, content). */
	public java.util.List<Map<String, String>> getSdkPosts(String kind) {
		synchronized (yst) {
			return new java.util.ArrayList<Map<String, String>>("log".equals(kind) ? yst.logs : "newCon".equals(kind) ? yst.visits : yst.tracks);
		}
	}

	/** The largest file the SDK's "file" upload takes (bytes); the server refuses larger ones ("文件太大"). */
	public void setFileLimit(int bytes) {
		synchronized (yst) {
			yst.fileLimit = bytes;
		}
	}

	/** A further service staff member (at work) with a chat account. */
	public void addStaff(String openfireId, String password, String name) {
		yst.addStaff(openfireId, password, name);
	}

	/** serviceList answers in the tips mode: the guest is offered the staff at work. */
	public void setServiceTips(boolean tips) {
		synchronized (yst) {
			yst.tips = tips;
		}
	}

	/** The work tickets guests left so far (guestId, title, content, tell, id, date), for the staff. */
	public java.util.List<Map<String, String>> getWorks() {
		synchronized (yst) {
			return new java.util.ArrayList<Map<String, String>>(yst.works);
		}
	}

	/** How often guests rated the FAQ answer (or work ticket) qid as helpful (yes) or not (no). */
	public int getFaqVotes(String qid, boolean yes) {
		synchronized (yst) {
			Integer n = yst.faqVotes.get(qid + ":" + (yes ? "yes" : "no"));
			return n == null ? 0 : n;
		}
	}

	/** The staff's answer to a guest's newest work ticket; returns the ticket id, or null when the guest has none. */
	public String replyWork(String guestId, String userName, String content) {
		return yst.replyLastWork(guestId, userName, content);
	}

	/** A home banner set by the operators (type: BannerHome.TYPE_*; url: the page, tag, shop, user or feed it opens). */
	public void addBanner(int type, String title, String pic, String url) {
		show.addBanner(type, title, pic, url);
	}

	/** The operators file a tag (type 1 talk, 2 brand, 3 place; made if new) under a tag category (Index/getcategoryId). */
	public void fileTag(int type, String name, String categoryId) {
		show.fileTag(type, name, categoryId);
	}

	/** Stores bytes as a served file; returns its name under /files/. */
	String saveFile(String fileName, byte[] data) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.length() - dot <= 5) {
			ext = fileName.substring(dot);
		}
		String name = new java.util.Date().getTime() + "_" + fileSeq.getAndIncrement() + ext;
		files.put(name, data);
		return name;
	}

	String fileUrl(String name) {
		return base + "files/" + name;
	}

	/** The bytes behind a URL of this server, or null. */
	byte[] fileOf(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf("/files/");
		return i < 0 ? null : files.get(url.substring(i + 7));
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Req r = Req.read(ex);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") || path.startsWith("/app/files/allImages/")) {
				out = files.get(path.substring(path.lastIndexOf('/') + 1));
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
						: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
				if (out == null) {
					code = 404;
					out = new byte[0];
				}
			} else if (path.equals("/upload")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				byte[] data = r.files.get("file");
				if (data == null) {
					code = 400;
					m.put("error", "no file");
				} else {
					String name = saveFile(r.fileNames.get("file"), data);
					m.put("url", "/files/" + name);
					m.put("urlFull", fileUrl(name));
				}
				out = GSON.toJson(m).getBytes("UTF-8");
			} else if (path.endsWith("/index.php") && "mobile".equals(r.p("app"))) {
				out = GSON.toJson(show.handle(r.p("mod"), r.p("act"), r)).getBytes("UTF-8");
			} else if (path.endsWith("/mobileapi.php") || path.contains("/index.php/Works/") || path.equals("/log_system/log")) {
				String action = path.endsWith(".php") ? r.p("action") : path.substring(path.lastIndexOf('/') + 1);
				out = GSON.toJson(yst.handle(action, r)).getBytes("UTF-8");
			} else {
				code = 404;
				out = "{}".getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One request: the query and form fields (p), and the uploaded files of a multipart body. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		/** A parameter, "" when missing. */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		boolean has(String key) {
			return p(key).length() > 0;
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.form(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			byte[] body = buf.toByteArray();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				r.multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				String s = new String(body, "UTF-8").trim();
				if (!s.startsWith("{") && !s.startsWith("[")) {
					r.form(s);
				}
			}
			return r;
		}

		private void form(String s) throws IOException {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) throws IOException {
			byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF after the boundary
				int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
				int next = indexOf(body, delim, start);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = new String(body, start, headEnd - start, "UTF-8");
				int dataEnd = next - 2; // CRLF before the next boundary
				byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name, data);
						fileNames.put(name, fileName);
					} else {
						params.put(name, new String(data, "UTF-8"));
					}
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf("; " + key + "=\"");
			if (i < 0) {
				return null;
			}
			i += key.length() + 4;
			return head.substring(i, head.indexOf('"', i));
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** A 1x1 PNG, the picture of the seeded stickers. */
	static byte[] tinyPng() {
		return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	}
}
