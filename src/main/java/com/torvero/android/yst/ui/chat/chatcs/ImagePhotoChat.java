/*
 * Lets the chat screen pick a picture, take a photo or record a video and upload it, by delegating
 * to an ImagePhotoUpload and rewriting its callbacks into chat JSON messages. Each capture method
 * first makes a fresh timestamp-named file in the project folder and sets the image size to the
 * screen height. It then calls the matching ImagePhotoUpload method with that file. Activity
 * results come back through onActivityResult, which uploads a recorded video directly or forwards
 * other results to the photo helper.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.XmlUtils;

import java.io.File;

@SuppressLint("NewApi")
public class ImagePhotoChat {
	ImagePhotoUpload chatPhoImg;
	Context context;
	
	public ImagePhotoChat(Activity context, final ImagePhotoUpload.ICallbackChat callback) {
		this.context = context;
		chatPhoImg = new ImagePhotoUpload(context, new ImagePhotoUpload.ICallbackChat() {
			
			@Override
			public void onBeforeSend(String url, String imageFile, File f_imageFile) {
				// The server URL replaces the local absolute path when present. Names ending in
				// .jpg, .png or .jpeg, matched case-sensitively, become an image message. Every
				// other name is sent as a video message with an empty imgFile and a fixed times of
				// 8.
				String url_file = f_imageFile.getAbsolutePath();
				if (url!=null) url_file = url;
				String msg = "";
				if (imageFile.endsWith(".jpg") || imageFile.endsWith(".png")
						 || imageFile.endsWith(".jpeg"))
					msg = String.format("{\"image\":{\"fileName\":\"%s\"}}", 
							url_file);
				else msg = String.format("{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}", 
								url_file,"","8");
				if (callback!=null) callback.onBeforeSend(msg,imageFile,f_imageFile);
				
			}
			
			@Override
			public void onAfterSend(String url, String imageFile, File f_imageFile, boolean res) {
				// Same message rules as onBeforeSend, so both callbacks describe the file
				// identically.
				String url_file = f_imageFile.getAbsolutePath();
				if (url!=null) url_file = url;
				String msg = "";
				if (imageFile.endsWith(".jpg") || imageFile.endsWith(".png")
					|| imageFile.endsWith(".jpeg"))
					msg = String.format("{\"image\":{\"fileName\":\"%s\"}}", 
						url_file);
				else msg = String.format("{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}", 
							url_file,"","8");
				if (callback!=null) callback.onAfterSend(msg,imageFile, f_imageFile, res);
				
			}
			@Override
			public void onUploadProcess(String imageFile, File f_imageFile, int count) {
				if (callback!=null) callback.onUploadProcess(imageFile,f_imageFile,count);
			}
		});
	}
	/**
	 * Set by initFilePath or initFilePathVideo before each capture; the synchronized capture
	 * methods keep this name and sdcardTempFile paired.
	 */
	public String mImageFileName = null;
	public File sdcardTempFile;

	public synchronized void selectImage(){
		debug("selImage ");
		initFilePath();
		chatPhoImg.mImageSize = ScreenUtils.getInstance((Activity) context).getHeight();
		chatPhoImg.doTakeImage(mImageFileName, sdcardTempFile);
	}
	public synchronized void takePhoto() {
		debug("take pho");
		initFilePath();
		chatPhoImg.mImageSize = ScreenUtils.getInstance((Activity) context).getHeight();
		chatPhoImg.doTakePhoto(mImageFileName, sdcardTempFile);
	}
	public synchronized void takeVideo() {
		int icnt = 0;
		// A stored count of zero picks the custom horizontal recorder, and so does a value that
		// fails to parse, since icnt then stays 0. Any other count uses doTakeVideo.
		String recordErrorCnt = XmlUtils.getFromXml(context, "recordErrorCnt", "0");
		try {
			icnt = Integer.valueOf(recordErrorCnt);
		} catch (Exception e) {
			
		}
		debug("take Video");
		initFilePathVideo();
		chatPhoImg.mImageSize = ScreenUtils.getInstance((Activity) context).getHeight();
		if (icnt==0) chatPhoImg.doTakeVideo_customer_hor(mImageFileName, sdcardTempFile);
		else chatPhoImg.doTakeVideo(mImageFileName, sdcardTempFile);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with data is a finished recording. Its fileName extra is uploaded only if
		// the file exists and is non-empty, and the photo helpers never see this result.
		if (requestCode == 1 && data!=null) {//VIDEO
			data.getIntExtra("times", 0);
			String fileName = data.getStringExtra("fileName");
			File file = new File(fileName);
			if (file.exists() && file.length()>0) {
				uploadFileToServer(file);
			}
			return;
		}
		// Other results go to phoTool if present, otherwise to mTakePhoImg.
		if (chatPhoImg.phoTool!=null)
			chatPhoImg.phoTool.onActivityResult(requestCode, resultCode, data);
		else if (chatPhoImg.mTakePhoImg!=null)
			chatPhoImg.mTakePhoImg.onActivityResult(requestCode, resultCode, data);
		else Lg.error("phoTool is null and mTakePhoImg is null");
	}
	public void uploadFileToServer(File file) {
		chatPhoImg.uploadFileToServer(file);
	}
	private void initFilePath() {
		// Named by the current millisecond, so each capture gets a new file.
		mImageFileName = System.currentTimeMillis()+".jpg";
		String path = Const.getProjectPath(context)+File.separator;
		debug("  mImageFileName="+path+mImageFileName);
		sdcardTempFile = new File(path,mImageFileName);
	}
	private void initFilePathVideo() {
		mImageFileName = System.currentTimeMillis()+".mp4";
		String path = Const.getProjectPath(context)+File.separator;
		debug("  mImageFileName="+path+mImageFileName);
		sdcardTempFile = new File(path,mImageFileName);
	}
	protected void showMsg(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}
}
