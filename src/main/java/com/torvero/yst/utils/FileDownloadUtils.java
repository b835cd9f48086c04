package com.torvero.yst.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 在当前线程下载文件, 结果通过 ICallbackDownload 返回. 先写到 .tmp 文件, 下载完整后再改名.
 */
public class FileDownloadUtils {

	public interface ICallbackDownload {
		/** 下载成功, 参数为保存的文件 */
		void sucess(String saveTo);

		/** 服务器上没有这个文件(404) */
		void failed_noFindFile(String msg);

		void failed(String msg);

		void dowloading(String saveTo, int percent);

		void connecting(String url);
	}

	public static void doDownlad_noThread(String url, String saveTo, ICallbackDownload callback) throws Exception {
		callback.connecting(url);
		File file = new File(saveTo);
		File tmp = new File(saveTo + ".tmp");
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		HttpURLConnection conn = null;
		try {
			conn = HttpJsonUtils.openConnection(url);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				callback.failed_noFindFile("文件不存在:" + url);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				callback.failed("下载失败, HTTP " + code + ":" + url);
				return;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int len;
				long done = 0;
				int lastPercent = -1;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							callback.dowloading(saveTo, percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				callback.failed("保存文件失败:" + saveTo);
				return;
			}
			callback.sucess(saveTo);
		} catch (Exception e) {
			Lg.error(e);
			tmp.delete();
			callback.failed("下载失败:" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
