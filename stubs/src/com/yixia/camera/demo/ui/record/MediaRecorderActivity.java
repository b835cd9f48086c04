// Stand-in for the Yixia video SDK demo's recorder screen (com.yixia.camera.demo.ui.record.MediaRecorderActivity):
// no registry serves it. A device stand-in: it has the device's camera app record the video
// (MediaStore.ACTION_VIDEO_CAPTURE), copies the clip into VCamera's video cache folder, saves its first
// frame as the cover image, and hands both to D2_AddFeedInfoActivity as the extras "video_path" and
// "video_photo". It must be declared in the manifest.
package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;

import com.torvero.oneshow.ui.D2_AddFeedInfoActivity;
import com.yixia.camera.VCamera;
import com.yixia.camera.demo.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaRecorderActivity extends Activity {

	private static final String TAG = "MediaRecorderActivity";
	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		if (savedInstanceState == null) {
			Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			try {
				startActivityForResult(capture, REQUEST_CAPTURE);
			} catch (ActivityNotFoundException e) {
				ToastUtils.showToast(this, "没有可用的摄像头");
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			// Recording cancelled.
			finish();
			return;
		}
		final Uri video = data.getData();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] result = saveVideo(video);
				main.post(new Runnable() {
					@Override
					public void run() {
						onVideoSaved(result);
					}
				});
			}
		}).start();
	}

	private void onVideoSaved(String[] result) {
		if (result == null) {
			ToastUtils.showToast(this, "视频保存失败");
		} else {
			Intent intent = new Intent(this, D2_AddFeedInfoActivity.class);
			intent.putExtra(D2_AddFeedInfoActivity.VIDEO_PATH, result[0]);
			intent.putExtra(D2_AddFeedInfoActivity.VIDEO_PHOTO, result[1]);
			// A compose screen already below this one gets the video through onNewIntent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Copies the recorded clip into the video cache folder and writes the first frame of the recording next to it as
	 * a JPEG. Returns {video path, cover path}, or null when either step fails.
	 */
	private String[] saveVideo(Uri video) {
		File dir = cacheDir();
		String name = String.valueOf(System.currentTimeMillis());
		File videoFile = new File(dir, name + ".mp4");
		File coverFile = new File(dir, name + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(video);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(videoFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			Bitmap frame;
			try {
				retriever.setDataSource(this, video);
				frame = retriever.getFrameAtTime();
			} finally {
				retriever.release();
			}
			if (frame == null) {
				Log.w(TAG, "no frame in " + videoFile);
				videoFile.delete();
				return null;
			}
			out = new FileOutputStream(coverFile);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			out = null;
			return new String[] { videoFile.getAbsolutePath(), coverFile.getAbsolutePath() };
		} catch (Exception e) {
			Log.e(TAG, "saving video failed", e);
			videoFile.delete();
			coverFile.delete();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private File cacheDir() {
		String path = VCamera.getVideoCachePath();
		File dir = path != null ? new File(path) : null;
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			// No usable shared folder: keep the clip in the app's own cache.
			dir = new File(getCacheDir(), "video");
			dir.mkdirs();
		}
		return dir;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
