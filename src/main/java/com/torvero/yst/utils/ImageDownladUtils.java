package com.torvero.yst.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片下载显示: 先找本地文件(本地路径, 或 FileUtils.getLocalFileName 的缓存文件), 没有再下载到缓存文件.
 * 按 setImageSize 缩放, 再按 setImageRound / setImageCircle 处理成圆角或圆形. 处理后的图片缓存在内存中,
 * freeBmp() 释放. 回调都在主线程.
 */
public class ImageDownladUtils {

	/** 默认图片(加载中/失败时显示), 0 为不显示 */
	public int mDefImgId = 0;

	private Context context;
	private int mImageSize = 0;
	private int mImageRound = 0;
	private boolean mImageCircle = false;

	private final Map<String, Bitmap> mBmpCache = new HashMap<String, Bitmap>();

	private static final ExecutorService mPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "yst-image");
			t.setDaemon(true);
			return t;
		}
	});
	private static final KeyedLock<String> mDownLock = new KeyedLock<String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap);
	}

	public ImageDownladUtils(Context context) {
		this.context = context;
	}

	/** 图片宽高的最大值(像素), 0 为原图 */
	public void setImageSize(int size) {
		mImageSize = size;
	}

	/** 圆角半径(像素), 0 为直角 */
	public void setImageRound(int round) {
		mImageRound = round;
	}

	public void setImageCircle(boolean circle) {
		mImageCircle = circle;
	}

	public void loadAndShowImage(final String url, final ImageView view) {
		if (view == null) {
			return;
		}
		view.setTag(url);
		Bitmap bmp = getCache(url);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		if (mDefImgId != 0) {
			view.setImageResource(mDefImgId);
		}
		if (StringUtils.isEmpty(url)) {
			return;
		}
		downloadImage(url, new onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap) {
				// 列表行复用时, 只显示这一行当前要的图
				Object tag = view.getTag();
				if (bitmap != null && (tag == null || url.equals(tag))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	public void downloadImage(final String url, final onImageLoaderListener callback) {
		Bitmap bmp = getCache(url);
		if (bmp != null || StringUtils.isEmpty(url)) {
			if (callback != null) {
				callback.onImageLoader(bmp);
			}
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onImageLoader(bitmap);
						}
					}
				});
			}
		});
	}

	public void freeBmp() {
		List<Bitmap> list;
		synchronized (mBmpCache) {
			list = new ArrayList<Bitmap>(mBmpCache.values());
			mBmpCache.clear();
		}
		for (Bitmap bmp : list) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	private Bitmap getCache(String url) {
		synchronized (mBmpCache) {
			Bitmap bmp = mBmpCache.get(url);
			return bmp != null && !bmp.isRecycled() ? bmp : null;
		}
	}

	/** 后台线程: 取本地文件或下载, 再处理 */
	private Bitmap loadBitmap(String url) {
		try {
			String file;
			if (url.startsWith("/") && new File(url).exists()) {
				file = url;
			} else {
				file = FileUtils.getLocalFileName(context, url);
				if (!new File(file).exists()) {
					if (url.startsWith("/")) {
						return null;
					}
					mDownLock.lock(file);
					try {
						if (!new File(file).exists()) {
							BitDrawStreamTools.saveBitmapToLocal(url, file, HttpJsonUtils.READ_TIMEOUT);
						}
					} finally {
						mDownLock.unlock(file);
					}
				}
			}
			Bitmap bmp = decode(file);
			if (bmp == null) {
				return null;
			}
			if (mImageCircle) {
				bmp = toCircle(bmp);
			} else if (mImageRound > 0) {
				bmp = BitDrawStreamTools.getInstance().toRoundCorner(bmp, mImageRound);
			}
			synchronized (mBmpCache) {
				mBmpCache.put(url, bmp);
			}
			return bmp;
		} catch (Exception e) {
			Lg.error("图片下载失败:" + url + "," + e);
			return null;
		}
	}

	private Bitmap decode(String file) {
		if (mImageSize <= 0) {
			return ImageFileUtils.getBitmap(file);
		}
		Bitmap bmp = ImageFileUtils.getBitmap(file, mImageSize);
		// 竖图再按高度限制
		if (bmp != null && bmp.getHeight() > mImageSize) {
			int w = Math.max(1, bmp.getWidth() * mImageSize / bmp.getHeight());
			bmp = Bitmap.createScaledBitmap(bmp, w, mImageSize, true);
		}
		return bmp;
	}

	/** 取中间的正方形, 裁成圆形 */
	private Bitmap toCircle(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, 0, 0, paint);
		return out;
	}
}
