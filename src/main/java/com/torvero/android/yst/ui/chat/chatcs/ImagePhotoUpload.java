/*
 * Picks or captures an image or video, uploads it as a multipart POST, and reports progress and
 * outcome through an ICallbackChat. The gallery and camera paths get the finished file from
 * TakePhoImg, and the ImagePhotoCommon video path gets it from that helper; uploadFileToServer
 * starts from a file already on disk. Each path calls onBeforeSend, then doSendImageWithThread,
 * which builds the request from the Const session values and reports the URL that getFileName
 * parses from the reply through onAfterSend. The two custom-recorder methods only start a recorder
 * activity for result and upload nothing themselves.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torvero.android.yst.ui.video.ActivityVideoRecord;
import com.torvero.android.yst.ui.video.ActivityVideo_hor;
import com.torvero.yst.api.Const;
import com.torvero.yst.asyncHttp.AsyncHttpClient;
import com.torvero.yst.asyncHttp.AsyncHttpResponseHandler;
import com.torvero.yst.asyncHttp.RequestParams;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.ImagePhotoCommon;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.takePhoImg.TakePhoImg;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePhotoUpload {

	Activity self;
	Activity context;
	ICallbackChat callback;
	
	TakePhoImg mTakePhoImg;
	/**
	 * Copied into each new TakePhoImg when a capture or selection starts, so a change affects only
	 * later calls.
	 */
	public int mImageSize = 720;
	public boolean mUseCrop = false;
	
	ImagePhotoCommon phoTool;
	
	public ImagePhotoUpload(Activity context,ICallbackChat callback) {
		this.context = context;
		this.self = context;
		this.callback = callback;
	}

	/**
	 * Gallery selection at quality 90. Only onSelectImage acts on the result, and each call
	 * replaces mTakePhoImg with a fresh helper.
	 */
	public void doTakeImage(final String mImageFileName,final File sdcardTempFile) {
		mTakePhoImg = new TakePhoImg(context, new TakePhoImg.ITakePhoImg() {
			@Override
			public void onTakePhoto(File imgFile, String imgName) {
			}

			@Override
			public void onSelectImage(File imgFile, String imgName) {
				debug(imgFile.getAbsoluteFile().toString()+",图片大小:"+imgFile.length()/1024.0+"k");
				String imageFile = imgFile.getAbsolutePath();
				info(imageFile);
				
				// An empty file is logged and dropped before onBeforeSend, so the callback hears
				// nothing about this attempt.
				if(imgFile.length()==0)
				{
					Lg.error("图片异常");
					return;
				}
				
				callback.onBeforeSend(null, imageFile, imgFile);
 
				// The absolute path serves as both the file name and the message, and type 0 sends
				// the file as image/jpg.
				doSendImageWithThread(imageFile, imgFile, imageFile,0);
			}

			@Override
			public void onFailed(String errMsg) {
				error(errMsg);
			}

		});
		mTakePhoImg.mImageSize = mImageSize;
		mTakePhoImg.setQuality(90);
		mTakePhoImg.selectImage(sdcardTempFile);
	}

	/**
	 * Camera capture at quality 100. Mirrors doTakeImage, but here only onTakePhoto acts on the
	 * result.
	 */
	public void doTakePhoto(final String mImageFileName,final File sdcardTempFile) {

		mTakePhoImg = new TakePhoImg(context, new TakePhoImg.ITakePhoImg() {

			@Override
			public void onSelectImage(File imgFile, String imgName) {
			}

			@Override
			public void onTakePhoto(File imgFile, String imgName) {

				debug(imgFile.getAbsoluteFile().toString()+",图片大小:"+imgFile.length()/1024.0+"k");

				String imageFile = imgFile.getAbsolutePath();
				info(imageFile);

				if(imgFile.length()==0)
				{
					Lg.error("图片异常");
					return;
				}
				
				callback.onBeforeSend(null, imageFile, imgFile); 
				
				doSendImageWithThread(imageFile, imgFile, imageFile,0);
			}

			@Override
			public void onFailed(String errMsg) {
				error(errMsg);
			}

		});
		mTakePhoImg.mImageSize = mImageSize;
		mTakePhoImg.setQuality(100);
		mTakePhoImg.takePhoto(sdcardTempFile);
	}

	/**
	 * This path has no empty-file check. The send routine still reports a missing or empty file
	 * through onAfterSend with false.
	 */
	public void doTakeVideo(String mImageFileName, File sdcardTempFile) {
		phoTool = new ImagePhotoCommon(self, new ImagePhotoCommon.PhoImgCallback() {

			@Override
			public void exec(String imageFullFile, String imageFile) {

				info( imageFile);

				File f_imageFile =  new File(imageFullFile);
				// The callback gets the helper's second argument as the name, while the File is
				// built from the full path.
				callback.onBeforeSend(null, imageFile, f_imageFile);
				
				doSendImageWithThread(imageFile, f_imageFile, imageFile,1);
			}

		});
		phoTool.getVideo(mImageFileName, sdcardTempFile);

	}

	/**
	 * Passes the target path as the "path" extra with request code 1; the horizontal variant below
	 * does the same.
	 */
	public void doTakeVideo_customer(String name, File sdcardTempFile) {
		

			Intent i = new Intent(context, ActivityVideoRecord.class);
			i.putExtra("path", sdcardTempFile.getAbsolutePath());
			context.startActivityForResult(i, 1);
	}

	public void doTakeVideo_customer_hor(String name, File sdcardTempFile) {
		Intent i = new Intent(context, ActivityVideo_hor.class);
		i.putExtra("path", sdcardTempFile.getAbsolutePath());
		context.startActivityForResult(i, 1);
	}

	/**
	 * If the file is missing or empty, nothing is sent and no callback fires. Type comes from the
	 * short name and the check is case-sensitive: "clip.mp4" is sent as video (1), but "clip.MP4"
	 * is sent as image (0).
	 */
	public void uploadFileToServer(File file) {
		
		final String imageFile = FileUtils.getShortName(file.getAbsolutePath());
		if(file.exists() && file.length()>0 )
		{
			if (callback != null)
				callback.onBeforeSend(null, imageFile, file);
			 
			doSendImageWithThread(imageFile, file, imageFile,imageFile.endsWith(".mp4")?1:0);

		}
		
	}
	/**
	 * 发送
	 * 
	 * @param imageFile
	 * @param file
	 * @param msg
	 * @param type 0 为图片，其他为视频
	 */
	protected void doSendImageWithThread(final String imageFile,
			final File file, final String msg,int type) {

		// Checked again here because the other paths call this directly; a missing or empty file
		// ends with onAfterSend(null, ..., false).
		if (file.exists() && file.length()>0) {

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();// 添加多参数信息

			try {
				// If attaching the file throws, the failure is reported at once and no request is
				// made.
				params.put("fileData", file);
			} catch (FileNotFoundException e) {
				callback.onAfterSend(null, imageFile, file, false);
				return;
			}

			params.put("action", "file");

			params.put("viIden", Const.vilden);
			params.put("comId", Const.comId);
			params.put("guestId", Const.sta_userNo);
			// Seconds since the epoch, truncated by integer division; for example, 12345678 ms
			// becomes "12345".
			params.put("actionTime", "" + System.currentTimeMillis() / 1000);

			// Only 0 means image/jpg. Every other value sends video/mp4, whatever the file really
			// holds.
			if (type == 0) {
				params.put("type", "image");
				params.put("format", "jpg");
			} else {
				params.put("type", "video");
				params.put("format", "mp4");
			}

			debug("上传文件  " + Const.m_url_file_upload);
			debug("" + params);

			client.post(Const.m_url_file_upload,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A null body becomes "", which getFileName turns into a null URL.
							String res = "";
							if (responseBody != null) {
								res = new String(responseBody);
							}
							debug(res);

							// Sent only when the body names the stored file; a body that reports
							// failure gives a null url and counts as not sent.
							String url = getFileName(res);
							callback.onAfterSend(url, imageFile,
									file, url != null);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error(imageFile + "上传失败!");
							error.printStackTrace();
							String res = "";
							if (responseBody != null) {
								res = new String(responseBody);
							}
							debug(res);
							// A failure is always reported as not sent, yet any URL parsed from
							// the error body is still passed along.
							callback.onAfterSend(getFileName(res), imageFile,
									file, false);

						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);

							// Computed in double, so 300 of 1200 bytes gives 25, and a zero
							// totalSize does not throw.
							int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							Log.d("上传 Progress>>>>>", bytesWritten + " / "
									+ totalSize);

							callback.onUploadProcess(imageFile, file, count);
						}

						@Override
						public void onRetry(int retryNo) {
							super.onRetry(retryNo);
							error(retryNo + "-------返回重试次数---------");
						}

					});

		} else {
			
			error("文件不存在:"+imageFile);
			callback.onAfterSend(null, imageFile, file, false);
		}

	}

	/**
	 * Expects a top-level "status" whose value parses as a JSON object. For example,
	 * {"status":{"succeed":"1"},"data":"a.jpg"} returns "a.jpg". A missing status gives "", which
	 * fails to parse; that is logged and null is returned. A success body without "data" yields ""
	 * rather than null, so onSuccess counts it as sent.
	 */
	protected String getFileName(String res) {

		String s = null;
		if (res == null || res.length() == 0)
			return s;

		try {
			JSONObject json = new JSONObject(res);
			String status = json.optString("status");
			JSONObject json_status = new JSONObject(status);
			String succeed = json_status.optString("succeed");

			if ("1".equals(succeed)) {

				s = getData(json);

			} else {
				String error_desc = json_status.optString("error_desc");
				error(error_desc);
			}

		} catch (JSONException e) {
			error(e);
		}

		return s;
	}

	private String getData(JSONObject json) {
		return json.optString("data");
	}


	/**
	 * On every shown path, onBeforeSend receives a null URL; only onAfterSend can carry the
	 * uploaded file's URL.
	 */
	public static interface ICallbackChat {

		public void onBeforeSend(String fileUrl, String fileName,
				File file);

		public void onAfterSend(String fileUrl, String fileName,
				File file, boolean isSucess);

		public void onUploadProcess(String fileName, File file,
				int process);
	}

	 
	/**
	 * Writes to both standard output and Lg.
	 */
	protected void debug(String msg) {
		System.out.println(msg);
		Lg.debug(msg);
	}

	protected void info(String msg) {
		Lg.info(msg);

	}

	protected void error(String msg) {
		Lg.error(msg);

	}

	protected void error(Exception e) {
		Lg.error(  e);
	}
}
