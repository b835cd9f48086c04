/*
 * Helpers for chat list rows: they label message times as today, yesterday or a dated pattern,
 * size voice-message bars from their duration, and load pictures from a project-folder cache. A
 * missing picture is downloaded on a background thread. Screen width and density are read once
 * from the first Activity passed in and kept in shared static fields. Downloads of the same URL
 * are serialized by a shared per-key lock, and results return to the calling thread through a
 * Handler. It also crops bitmaps to centered circles and writes video thumbnails.
 */
package com.torvero.android.yst.ui.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.BitDrawStreamTools;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.ImageFileUtils;
import com.torvero.yst.utils.KeyedLock;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.video.VideoRecordExUtils;

import java.io.File;
import java.util.Date;

public class ChatAdapterUtil {
	/**
	 * Zero means not yet measured; getScreenWidth fills this and scrRate on its first call and
	 * never again.
	 */
	static int scrWidth = 0;
	static double scrRate = 1d;
	/**
	 * One lock per URL, so two rows asking for the same file wait for each other, and the second
	 * finds the file already saved instead of fetching it again.
	 */
	final static KeyedLock<String> mDownloadLock = new KeyedLock<String>();
	public interface IDownloadListener {
		public void onDownloadEnd(String url_vimg);
	}
	/**
	 * Today and yesterday are found by comparing the message's day at midnight with today's
	 * midnight and the midnight one day earlier. For example, a message from yesterday at 09:05
	 * becomes the yesterday label followed by 09:05. Older messages are formatted with the
	 * yst_monday resource plus the time as the pattern. Any parse or resource failure is logged
	 * and the input string is returned unchanged.
	 */
	public static String getDateFormat(Context context, String dateStr) {
		String res = dateStr;
		try {
			String stime = DateUtils.formatDateTime(DateUtils.parseDateTime(dateStr), "HH:mm");
			Date sdt = DateUtils.parseDate(dateStr);
			Date tdt = DateUtils.parseDate(DateUtils.formatDate(DateUtils.date()));
			Date ydt = DateUtils.addDate(tdt, -1);
			if (sdt.getTime()>=tdt.getTime()) 
				res = context.getResources().getString(ResUtils.getStringId(context, "yst_today"))+stime;
			else if (sdt.getTime()>=ydt.getTime())
				res = context.getResources().getString(ResUtils.getStringId(context, "yst_yestoday"))+stime;
			else  res = DateUtils.formatDateTime(DateUtils.parseDateTime(dateStr), context.getResources().getString(ResUtils.getStringId(context, "yst_monday"))+stime);
		} catch (Exception e) {
			Lg.error(e.toString());
		}
		return res;
	}
	public static void analyseBg_left(Context context, ChatAdapter.AdaWrap wrapper, int vSoundTime) {
		// Ten units per second over a base of 60, in raw pixels: a 5-second clip gives 110. The
		// length is capped so the bar leaves 160 density-scaled pixels of the screen free.
		int len = vSoundTime*10+60;
		if (len>getScreenWidth(context)-160*scrRate) {
			len = (int) (getScreenWidth(context)-160*scrRate);
		}
		
		wrapper.yst_iv_aud_len_left.getLayoutParams().width=len;
		wrapper.txt_aud_time_left.setText(""+vSoundTime+"''");
		
		wrapper.yst_txt_left.setText("");
	}
	public static void analyseBg_right(Context context, ChatAdapter.AdaWrap wrapper, int vSoundTime) {
		// Called first so scrRate holds the real density before the length below uses it.
		getScreenWidth(context);
		// With density 2 and a 5-second clip: 60*2 + 10*2*5 = 220 pixels; on a 1080-pixel screen
		// the cap is 1080 - 320 = 760.
		int len = (int) (60*scrRate+10*scrRate*vSoundTime);
		if (len>getScreenWidth(context)-160*scrRate) {
			len = (int) (getScreenWidth(context)-160*scrRate);
		}
		
		wrapper.yst_iv_aud_len_right.getLayoutParams().width=len;
		wrapper.txt_aud_time_right.setText(""+vSoundTime+"''");
		
		wrapper.yst_txt_right.setText("");
	}
	public static int getScreenWidth(Context context) {
		// The context must be an Activity or the cast throws; whichever Activity comes first sets
		// the values for the whole process.
		if (scrWidth==0) {
			scrWidth = ScreenUtils.getInstance((Activity) context).getWidth();
			scrRate = ScreenUtils.getInstance((Activity) context).getDensity();
		}
		return scrWidth;
	}
	private final static int CONST_ROUND_SIZE = 18;
	/**
	 * A null or empty URL shows defId. A cached file is rounded by roundSize, but a file that has
	 * to be downloaded is rounded by CONST_ROUND_SIZE, because downFile does not receive
	 * roundSize.
	 */
	public static void loadImg(final Context context, final ImageView view, String userImg,
			final int roundSize, int defId) {
		if (userImg == null || userImg.length() == 0) {
			view.setImageResource(defId);
		} else {
			String urlFile = userImg;
			String localFile = Const.getProjectPath(context) + File.separator+ FileUtils.getShortName(userImg);
			if (new File(localFile).exists()) {
				loadImgFromLocal(context, view, localFile, roundSize);
			} else {
				try {
					downFile(context, urlFile, view, null);
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}
	}
	/**
	 * The Handler is bound to the calling thread's Looper, so this must be called from a thread
	 * that has one, normally the UI thread; the view update and the listener then run there. The
	 * worker always sends what=0 with the target path, even when saving failed. The listener
	 * therefore gets the path either way, and loadImgFromLocal shows nothing if no file was
	 * written.
	 */
	public static void downFile(final Context context, final String urlFile,
			final ImageView view, final IDownloadListener listener) {
		final String saveToFile = Const.getProjectPath(context) + File.separator+ FileUtils.getShortName(urlFile);
		if (new File(saveToFile).exists()) {
			if (view != null)
				loadImgFromLocal(context, view, saveToFile, CONST_ROUND_SIZE);
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0){
						if (view != null) 
							loadImgFromLocal(context, view, saveToFile, CONST_ROUND_SIZE);
					}
					if (listener!=null)
						listener.onDownloadEnd(""+msg.obj);
				}
			};
			new Thread() {
				public void run() {
					mDownloadLock.lock(urlFile);
					// Checked again under the lock, because another thread may have finished this
					// URL while this one waited.
					if (!new File(saveToFile).exists()) {
						try {
							int timeOut = 25000;
							BitDrawStreamTools.saveBitmapToLocal(urlFile, saveToFile, timeOut);
						} catch (Exception e1) {
							Lg.error(e1.toString());
						}
					}
					// Save failures are caught above, so this unlock still runs and the message is
					// still sent.
					mDownloadLock.unlock(urlFile);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = saveToFile;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	private static void loadImgFromLocal(final Context context, final ImageView view,
			String localFile, final int roundSize) {
		// The path goes through getLocalFileName and is checked again. A missing file or null
		// bitmap leaves the view's current image in place, and a roundSize of zero or less skips
		// rounding.
		String saveToFile = FileUtils.getLocalFileName(context,localFile);
		if (new File(saveToFile).exists() && view != null) {
			Bitmap bitmap = ImageFileUtils.getBitmap(saveToFile);
			if (bitmap != null) {
				if (roundSize > 0)
					bitmap = BitDrawStreamTools.getInstance().toRoundCorner(bitmap,
							roundSize);
				Drawable drawable = BitDrawStreamTools.getInstance()
						.bitmap2Drawable(bitmap);
				view.setImageDrawable(drawable);
			}
		}
	}
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp) {
		if (bmp==null) return null;
		Bitmap scaledSrcBmp;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		// 裁剪为居中的正方形
		if(bmpHeight > bmpWidth){
			// For a 60x100 bitmap the crop starts at y = 20 and keeps 60x60; a 100x60 bitmap
			// likewise starts at x = 20.
			scaledSrcBmp = Bitmap.createBitmap(bmp,0, (bmpHeight - bmpWidth)/2,
					bmpWidth , bmpWidth );
		} else if (bmpHeight < bmpWidth){
			scaledSrcBmp = Bitmap.createBitmap(bmp,(bmpWidth - bmpHeight)/2,0,
					bmpHeight , bmpHeight );
		} else{
			scaledSrcBmp = bmp;
		}

		int diameter = Math.min(scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight());
		bmp = createCircleImage(scaledSrcBmp, diameter);
		return bmp;
	}
	private static Bitmap createCircleImage(Bitmap source, int min)
	{
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// An opaque circle is drawn first, then SRC_IN keeps source pixels only where that circle
		// covers the target, so the corners stay transparent in the ARGB_8888 result. The source
		// is drawn unscaled at the origin, so it needs to be the min-sized square passed in.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}
	/**
	 * Failures are only logged, so callers need to check afterwards that imageFile exists.
	 */
	public static void createVideoImg(String videoFile, String imageFile) {
		try {
			VideoRecordExUtils.saveVideoThumbnail(videoFile, imageFile);
		} catch (Exception e) {
			Lg.error(e);
		}
	}
}
