// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Taking, picking, cropping and shrinking photos.
 */
public class PhotoUtil {

	/** Told about one zoomImage call; start on the calling thread, the end on the main thread. */
	public interface ImageZoomCallBack {
		void onImgZoomStart();

		void onImgZoomSuccess(String newPath);

		void onImgZoomFail();
	}

	/** A new file name for a photo, from the current time, e.g. "IMG_20240101_120000.jpg". */
	public static String createDefaultName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
	}

	/** Opens the camera; the photo is written to dir + name and requestCode comes back. */
	public static void takePhotoCustomerPath(Activity context, String dir, String name, int requestCode) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, name)));
		context.startActivityForResult(intent, requestCode);
	}

	/** Opens the gallery to pick one picture; the answer's data is its Uri. */
	public static void pickPhoto(Activity context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * The picture the gallery answered with, as a file Uri when the media store knows its file
	 * (so getPath() is the file path); otherwise the Uri as it came. Null without an answer.
	 */
	public static Uri getPhotoPath(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (path != null) {
						return Uri.fromFile(new File(path));
					}
				}
			} catch (Exception e) {
				LogOut.e("getPhotoPath", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri;
	}

	/** Opens the system crop screen: in is cut to outX x outY and written to out. */
	public static void openCropImage(Activity context, Uri in, Uri out, int outX, int outY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outX);
		intent.putExtra("aspectY", outY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		context.startActivityForResult(intent, requestCode);
	}

	/** The rotation (0, 90, 180 or 270) that the picture's EXIF data asks for. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogOut.e("readPictureDegree", e.toString());
			return 0;
		}
	}

	/**
	 * Saves the bitmap as a JPEG at filePath (dir, when given, is made first; otherwise the file's
	 * folder); recycle frees the bitmap afterwards. False when it could not be written.
	 */
	public static boolean saveImageFileByBitmap(String dir, String filePath, int quality, Bitmap bitmap, boolean recycle) {
		if (dir != null) {
			new File(dir).mkdirs();
		}
		boolean ok = ImageTool.save(bitmap, filePath, Bitmap.CompressFormat.JPEG, quality);
		if (recycle && bitmap != null) {
			bitmap.recycle();
		}
		return ok;
	}

	/**
	 * Shrinks the picture at src to fit maxWidth x maxHeight (the bounds turn with a landscape
	 * picture) and saves it as a JPEG of the given quality at newPath; src and newPath may be the
	 * same file. rotate turns the picture upright by its EXIF rotation first. The work runs on a
	 * background thread and the end is told on the main thread.
	 */
	public static void zoomImage(final Context context, final Uri src, final String newPath, final int maxWidth,
			final int maxHeight, final int quality, final ImageZoomCallBack callBack, final boolean rotate) {
		if (callBack != null) {
			callBack.onImgZoomStart();
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean ok = zoom(context, src, newPath, maxWidth, maxHeight, quality, rotate);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (ok) {
							callBack.onImgZoomSuccess(newPath);
						} else {
							callBack.onImgZoomFail();
						}
					}
				});
			}
		}).start();
	}

	private static boolean zoom(Context context, Uri src, String newPath, int maxWidth, int maxHeight, int quality,
			boolean rotate) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, src, options);
			int w = options.outWidth;
			int h = options.outHeight;
			if (w <= 0 || h <= 0) {
				return false;
			}
			int degree = 0;
			if (rotate && "file".equals(src.getScheme())) {
				degree = readPictureDegree(src.getPath());
			}
			// Bounds are compared with the picture as it will be shown.
			int shownW = degree % 180 == 0 ? w : h;
			int shownH = degree % 180 == 0 ? h : w;
			int boundW = shownW > shownH ? Math.max(maxWidth, maxHeight) : Math.min(maxWidth, maxHeight);
			int boundH = shownW > shownH ? Math.min(maxWidth, maxHeight) : Math.max(maxWidth, maxHeight);
			int sample = 1;
			while (shownW / (sample * 2) >= boundW && shownH / (sample * 2) >= boundH) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = decode(context, src, options);
			if (bitmap == null) {
				return false;
			}
			Matrix matrix = new Matrix();
			float scale = Math.min(1f, Math.min((float) boundW / (degree % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight()),
					(float) boundH / (degree % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth())));
			matrix.postScale(scale, scale);
			if (degree != 0) {
				matrix.postRotate(degree);
			}
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			boolean ok = ImageTool.save(result, newPath, Bitmap.CompressFormat.JPEG, quality);
			if (result != bitmap) {
				result.recycle();
			}
			bitmap.recycle();
			return ok;
		} catch (Exception e) {
			LogOut.e("zoomImage", e.toString());
			return false;
		}
	}

	private static Bitmap decode(Context context, Uri src, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(src);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
