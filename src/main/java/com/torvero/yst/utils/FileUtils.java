package com.torvero.yst.utils;

import android.content.Context;

import com.torvero.yst.api.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** 网址(或本地路径)对应的本地缓存文件: 项目目录/短文件名 */
	public static String getLocalFileName(Context context, String url) {
		return Const.getProjectPath(context) + File.separator + getShortName(url);
	}

	/** 最后一个 / 之后的文件名, "http://a.com/f/1.jpg" 得到 "1.jpg" */
	public static String getShortName(String file) {
		if (file == null) {
			return "";
		}
		int i = file.lastIndexOf('/');
		return i >= 0 ? file.substring(i + 1) : file;
	}

	public static void copyFile(String from, String to) throws IOException {
		File toFile = new File(to);
		if (toFile.getParentFile() != null && !toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(toFile);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
