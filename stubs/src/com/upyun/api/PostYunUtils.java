// Stand-in for the UpYun form-upload client (com.upyun.api.PostYunUtils): no registry serves it.
// A real upload client: the file is POSTed as multipart/form-data (parts "type" = 0 image / 1 video,
// and "file") to the upload base URL, read from the system property "oneshow.upload.base"
// (DEFAULT_BASE otherwise). The server answers JSON {"url": "/path/name.ext", "urlFull": "http://.../path/name.ext"}.
// onStart runs on the caller's thread, onEnd on the main thread; on any failure onEnd gets null
// (several callers treat only a null result as a failure).
package com.upyun.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostYunUtils {

	private static final String TAG = "PostYunUtils";

	/** System property naming the upload URL (in tests: a loopback server). */
	public static final String BASE_PROPERTY = "oneshow.upload.base";
	/** The form-upload endpoint of the app's file bucket. */
	public static final String DEFAULT_BASE = "http://v0.api.upyun.example/oneshow/";

	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;

	public interface OnUploadListener {
		void onStart();

		void onEnd(ResultInfo result);
	}

	/**
	 * Uploads the local file in the background.
	 *
	 * @param type TYPE_IMAGE (0) or TYPE_VIDEO (1)
	 */
	public void post(final String localPath, final int type, final OnUploadListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ResultInfo result = upload(localPath, type);
				if (listener != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onEnd(result);
						}
					});
				}
			}
		}, "PostYunUtils").start();
	}

	private static String baseUrl() {
		String base = System.getProperty(BASE_PROPERTY);
		return TextUtils.isEmpty(base) ? DEFAULT_BASE : base;
	}

	private ResultInfo upload(String localPath, int type) {
		if (localPath == null || !new File(localPath).isFile()) {
			Log.e(TAG, "no file to upload: " + localPath);
			return null;
		}
		File file = new File(localPath);
		String boundary = "----PostYun" + System.currentTimeMillis();
		String contentType = type == TYPE_VIDEO ? "video/mp4" : "image/jpeg";
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"type\"\r\n\r\n"
					+ type + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(baseUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));

			OutputStream out = conn.getOutputStream();
			out.write(head);
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = fis.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
			out.write(tail);
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload failed, HTTP " + code);
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			String url = json.optString("url", null);
			if (TextUtils.isEmpty(url)) {
				Log.e(TAG, "upload answer has no url: " + json);
				return null;
			}
			return new ResultInfo(url, json.optString("urlFull", url));
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
