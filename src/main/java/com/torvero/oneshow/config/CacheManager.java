package com.torvero.oneshow.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvero.oneshow.R;

import java.io.File;

/**
 * 缓存目录与图片显示配置
 */
public class CacheManager {

	/**
	 * 图片缓存目录（拍照、裁剪、上传前压缩的图片），以分隔符结尾
	 */
	public static String getImgDir(Context context) {
		return getDir(context, "img");
	}

	/**
	 * 保存到相册的图片目录（二维码名片、保存的图片），以分隔符结尾
	 */
	public static String getQrcodeDir(Context context) {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					+ File.separator + "oneshow" + File.separator;
			File dir = new File(path);
			if (dir.exists() || dir.mkdirs()) {
				return path;
			}
		}
		return getDir(context, "qrcode");
	}

	/**
	 * 清除图片缓存目录中的图片
	 */
	public static void chearImgCache(Context context) {
		File dir = new File(getImgDir(context));
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				file.delete();
			}
		}
	}

	private static String getDir(Context context, String name) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 网络图片默认显示 */
	public static DisplayImageOptions getDefaultDisplay() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.GrayLight)
				.showImageForEmptyUri(R.color.GrayLight)
				.showImageOnFail(R.color.GrayLight)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 用户头像 */
	public static DisplayImageOptions getUserHeaderDisplay() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.GrayLight)
				.showImageForEmptyUri(R.color.GrayLight)
				.showImageOnFail(R.color.GrayLight)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 话题图标 */
	public static DisplayImageOptions getTalkDisplayerOptions() {
		return getTagOptions(R.drawable.ic_talk_gray);
	}

	/** 品牌图标 */
	public static DisplayImageOptions getBrandDisplayerOptions() {
		return getTagOptions(R.drawable.ic_brand_gray);
	}

	/** 地点图标 */
	public static DisplayImageOptions getLocalDisplayerOptions() {
		return getTagOptions(R.drawable.ic_local_tag_gray);
	}

	/**
	 * 待上传的本地图片：不进内存/磁盘缓存（同一路径的文件会被滤镜、裁剪改写），按控件大小解码
	 */
	public static DisplayImageOptions getLocalDisplayerOptions4Upload() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.GrayLight)
				.showImageOnFail(R.color.GrayLight)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static DisplayImageOptions getTagOptions(int defRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defRes)
				.showImageForEmptyUri(defRes)
				.showImageOnFail(defRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
