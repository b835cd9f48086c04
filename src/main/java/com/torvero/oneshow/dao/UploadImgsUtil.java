package com.torvero.oneshow.dao;

import com.heiyue.util.LogOut;
import com.upyun.api.PostYunUtils;
import com.upyun.api.ResultInfo;

import java.util.List;

/**
 * 依次上传多张图片（又拍云），每张开始、成功时回调，全部成功后回调以 "|" 连接的图片地址
 * （与商品图片 dspic 的格式相同）。某张失败时停在该张，再次 upLoad 从该张继续。
 */
public class UploadImgsUtil {
	private static final String TAG = "UploadImgsUtil";
	/** 图片地址之间的分隔符 */
	public static final String MARK = "|";

	public interface OnUploadListener {
		/** 开始上传第 position 张（从 0 起） */
		public void onUploadStart(int position, String localUrl);

		/**
		 * 第 position 张上传成功
		 * 
		 * @param fileUrl 提交给服务器的地址
		 * @param fullUrl 完整地址
		 * @param pathUrl 文件在服务器上的路径
		 */
		public void onUploadSuccess(int position, String fileUrl, String fullUrl, String pathUrl);

		/** 全部上传成功，result 为各张地址以 "|" 连接 */
		public void onUploadSuccessAll(String result);

		public void onUploadFail(String msg);
	}

	private List<String> imgPaths;
	private OnUploadListener listener;
	private String[] results;
	private boolean stop;
	private boolean uploading;

	public UploadImgsUtil(List<String> imgPaths, OnUploadListener listener) {
		this.imgPaths = imgPaths;
		this.listener = listener;
		this.results = new String[imgPaths == null ? 0 : imgPaths.size()];
	}

	/**
	 * 停止：正在上传的那张结束后不再继续，也不再回调
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/**
	 * 从第一张还没上传成功的图片开始上传
	 */
	public void upLoad() {
		if (uploading) {
			return;
		}
		stop = false;
		upLoad(0);
	}

	private void upLoad(int from) {
		int position = from;
		while (position < results.length && results[position] != null) {
			position++;
		}
		if (position >= results.length) {
			uploading = false;
			if (listener != null) {
				listener.onUploadSuccessAll(join());
			}
			return;
		}
		uploading = true;
		final int index = position;
		final String localUrl = imgPaths.get(index);
		if (listener != null) {
			listener.onUploadStart(index, localUrl);
		}
		new PostYunUtils().post(localUrl, PostYunUtils.TYPE_IMAGE, new PostYunUtils.OnUploadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(ResultInfo result) {
				if (stop) {
					uploading = false;
					return;
				}
				if (result == null) {
					uploading = false;
					LogOut.e(TAG, "上传失败:" + localUrl);
					if (listener != null) {
						listener.onUploadFail("第" + (index + 1) + "张图片上传失败");
					}
					return;
				}
				results[index] = result.toString();
				if (listener != null) {
					listener.onUploadSuccess(index, result.toString(), result.urlFull, result.url);
				}
				upLoad(index + 1);
			}
		});
	}

	private String join() {
		StringBuilder sb = new StringBuilder();
		for (String s : results) {
			if (sb.length() > 0) {
				sb.append(MARK);
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
