package com.torvero.yst.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求, 返回服务器的文本(UTF-8). 非200状态抛出异常.
 */
public class HttpJsonUtils {

	/** 为true时输出请求和返回内容 */
	public static boolean isDebug = false;

	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * 代码里写死的日志/文件服务器IP. 设置系统属性 oneshow.yst.fixedhost=主机[:端口] 时,
	 * 发往这个IP(任意端口)的请求改发到该主机.
	 */
	static final String FIXED_HOST = "203.0.113.10";
	static final String FIXED_HOST_PROPERTY = "oneshow.yst.fixedhost";

	/**
	 * SDK接口的主机(UrlConst, Const.m_url_file_upload, ServiceUsersDao). 设置系统属性
	 * oneshow.yst.base=http://主机[:端口] 时, 发往这些主机的请求改发到该地址(路径不变).
	 */
	static final String SDK_HOSTS = "(api\\.sample-sdk|api\\.vendor|api\\.sdk|t\\.sample-sdk)\\.example";
	static final String BASE_PROPERTY = "oneshow.yst.base";

	/** 表单方式 POST */
	public static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		debug("post: " + url + "?" + sb);
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = sb.toString().getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readResult(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** GET 请求 */
	public static String getResultStr(String url) throws Exception {
		debug("get: " + url);
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("GET");
			return readResult(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static String readResult(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("服务器返回错误: HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			String res = new String(bos.toByteArray(), "UTF-8");
			debug("result: " + res);
			return res;
		} finally {
			in.close();
		}
	}

	/** 本包内下载类共用: 打开连接(含超时和写死IP的改向) */
	static HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mapFixedHost(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	public static String mapFixedHost(String url) {
		String base = System.getProperty(BASE_PROPERTY);
		if (base != null && base.length() > 0 && url != null) {
			url = url.replaceFirst("^https?://" + SDK_HOSTS + "(:\\d+)?(?=[/?]|$)", java.util.regex.Matcher.quoteReplacement(base));
		}
		String host = System.getProperty(FIXED_HOST_PROPERTY);
		if (host == null || host.length() == 0 || url == null) {
			return url;
		}
		return url.replaceFirst("^(https?://)" + FIXED_HOST.replace(".", "\\.") + "(:\\d+)?(?=[/?]|$)", "$1" + host);
	}

	private static void debug(String msg) {
		if (isDebug) {
			Lg.debug(msg);
		}
	}
}
