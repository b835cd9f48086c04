package com.torvero.android.yst.libs.image_tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览的数据：按顺序保存每张图片的本地文件和网络地址，index 为打开时显示的那张。
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> mLocalFiles = new ArrayList<String>();
	private List<String> mUrls = new ArrayList<String>();
	private int mIndex = 0;

	public void add(String localFile, String url) {
		mLocalFiles.add(localFile);
		mUrls.add(url);
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}

	public int size() {
		return mUrls.size();
	}

	public String getLocalFile(int index) {
		return mLocalFiles.get(index);
	}

	public String getUrl(int index) {
		return mUrls.get(index);
	}
}
