package com.torvero.yst.utils.takePhoImg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvero.yst.utils.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 从相册选图. 结果图片写到调用者给的文件里: 长边缩到 mImageSize 以内, 按 setQuality 的质量存成JPEG.
 * 调用者在 Activity.onActivityResult 里转给 onActivityResult.
 */
public class TakePhoImg {

	public interface ITakePhoImg {
		void onTakePhoto(File imgFile, String imgName);

		void onSelectImage(File imgFile, String imgName);

		void onFailed(String errMsg);
	}

	/** 请求码(1 已被视频录制使用) */
	public static final int REQ_TAKE_PHOTO = 101;
	public static final int REQ_SELECT_IMAGE = 102;

	/** 图片长边的最大像素 */
	public int mImageSize = 720;

	private int mQuality = 90;
	private Activity activity;
	private ITakePhoImg callback;
	private File mFile;

	public TakePhoImg(Activity activity, ITakePhoImg callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** JPEG质量 0-100 */
	public void setQuality(int quality) {
		mQuality = quality;
	}

	public void selectImage(File file) {
		mFile = file;
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQ_SELECT_IMAGE);
		} catch (Exception e) {
			Lg.error(e);
			callback.onFailed("打开相册失败:" + e.getMessage());
		}
	}

	public void takePhoto(File file) {
		mFile = file;
		try {
			mkParent(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, REQ_TAKE_PHOTO);
		} catch (Exception e) {
			Lg.error(e);
			callback.onFailed("打开相机失败:" + e.getMessage());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQ_TAKE_PHOTO && requestCode != REQ_SELECT_IMAGE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			callback.onFailed("已取消");
			return;
		}
		if (mFile == null) {
			callback.onFailed("没有指定图片文件");
			return;
		}
		try {
			if (requestCode == REQ_SELECT_IMAGE) {
				Uri uri = data != null ? data.getData() : null;
				if (uri == null) {
					callback.onFailed("没有选择图片");
					return;
				}
				copyUriToFile(uri, mFile);
				compress(mFile);
				callback.onSelectImage(mFile, mFile.getName());
			} else {
				if (!mFile.exists() || mFile.length() == 0) {
					// 相机没写文件时, 用返回的小图
					Bitmap bmp = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
					if (bmp == null) {
						callback.onFailed("拍照失败");
						return;
					}
					save(bmp, mFile);
				}
				compress(mFile);
				callback.onTakePhoto(mFile, mFile.getName());
			}
		} catch (Exception e) {
			Lg.error(e);
			callback.onFailed("图片处理失败:" + e.getMessage());
		}
	}

	private void copyUriToFile(Uri uri, File file) throws Exception {
		mkParent(file);
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new Exception("读取图片失败:" + uri);
		}
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e) {
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/** 缩放到长边不超过 mImageSize, 重新存成JPEG */
	private void compress(File file) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		if (max <= 0) {
			throw new Exception("不是图片文件");
		}
		int sample = 1;
		while (mImageSize > 0 && max / (sample * 2) >= mImageSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bmp == null) {
			throw new Exception("不是图片文件");
		}
		int bmax = Math.max(bmp.getWidth(), bmp.getHeight());
		if (mImageSize > 0 && bmax > mImageSize) {
			int w = Math.max(1, bmp.getWidth() * mImageSize / bmax);
			int h = Math.max(1, bmp.getHeight() * mImageSize / bmax);
			bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		}
		save(bmp, file);
	}

	private void save(Bitmap bmp, File file) throws Exception {
		mkParent(file);
		OutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
		} finally {
			out.close();
		}
	}

	private static void mkParent(File file) {
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}
}
