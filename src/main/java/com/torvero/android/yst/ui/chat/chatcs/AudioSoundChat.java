/*
 * Records voice clips and sends them as chat messages. initConfig, run from the constructor, links
 * the recording animation to an AudioRecordUtils. Its success callback builds an audio JSON
 * message, reports it through onBeforeSend, then uploads the file. The upload posts the file and
 * session fields to the upload URL, getFileName parses the reply, and onAfterSend receives a new
 * JSON message holding the server's file name plus a success flag. Upload progress is reported as
 * a percentage through onUploadProcess.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.util.Log;

import com.torvero.yst.api.Const;
import com.torvero.yst.asyncHttp.AsyncHttpClient;
import com.torvero.yst.asyncHttp.AsyncHttpResponseHandler;
import com.torvero.yst.asyncHttp.RequestParams;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.audio.AudioRecordUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioSoundChat {
	public static interface ICallbackAudio {
		void onBeforeSend(String msg, File f_imageFile, int playTimes);
		void onAfterSend(String msg, File f_imageFile, int playTimes, boolean res);
		void onUploadProcess(String mMessageText, File f_imageFile, int count);
	}
	AudioRecordUtils audioRec;
	Activity context;
	ICallbackAudio callback;
	AudioRecordAnimal audioAnimal;
	public AudioSoundChat(Activity context, ICallbackAudio callback) {
		this.context = context;
		this.callback = callback;
		initConfig();
	}

	public void initConfig() {
		audioAnimal = new AudioRecordAnimal(context);
		audioRec = new AudioRecordUtils(context, new AudioRecordUtils.AudioCallback() {
			@Override
			public void onStart() {
				
			}
			public void onSucess(String url,String mFileName, int playTimes) {
				// Fallback location built from the file's short name; it is used only when the
				// recorder supplies no URL.
				String url_file = "http://203.0.113.10:8080/app/files/allImages/"+FileUtils.getShortName(mFileName);
				if (url!=null) url_file = url;
				// This message carries the recorder's URL or the fallback for an immediate
				// preview; the one sent to onAfterSend is rebuilt from the server reply.
				String msg = String.format("{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}", 
						url_file,playTimes);
				if (callback!=null) callback.onBeforeSend(msg,new File(mFileName),playTimes);
				
				doSendImageWithThread(FileUtils.getShortName(mFileName), new File(mFileName),msg, playTimes);
			}
			@Override
			public void onFailed() {
				
			}
		});
		audioAnimal.setAudioRecord(audioRec);
	}
	public void doSendImageWithThread(final String vimageFile, final File file,
			final String msg, final int playTimes) {
		// A missing or empty file ends with onAfterSend(false) and no request is made. callback is
		// called without a null check on this path and in onProgress, so it must be non-null.
		if (!file.exists() || file.length()<=0) {
			error("文件不存在:"+vimageFile);
			callback.onAfterSend(msg, file, playTimes, false);
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("fileData",file);//file
		} catch (FileNotFoundException e) {
			callback.onAfterSend(msg, file, playTimes, false);
			return;
		}
		params.put("action", "file");
		params.put("viIden", Const.vilden);
		params.put("comId", Const.comId);
		params.put("guestId", Const.sta_userNo);
		
		// Seconds since the epoch.
		params.put("actionTime", ""+System.currentTimeMillis()/1000);
		params.put("type", "audio");//文件的类型
		params.put("format", "amr");//文件的格式
		client.post(Const.m_url_file_upload, params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					byte[] responseBody) {
				String res = "";
				if (responseBody!=null) res = new String(responseBody);
				debug(res);
				
				String url_file = getFileName(res);
				String msg = String.format("{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}", 
						url_file,playTimes);
				// Success means the server reply yielded a file name; when it did not, the message
				// text contains null as the name.
				if (callback!=null) callback.onAfterSend(msg,file, playTimes, url_file != null);
			}
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					byte[] responseBody, Throwable error) {
				error(vimageFile+"上传失败!");
				error.printStackTrace();
				String res = "";
				if (responseBody!=null) res = new String(responseBody);
				debug(res);
				
				if (callback!=null) callback.onAfterSend(msg,file, playTimes, false);
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percentage of bytes sent: 512 of 2048 gives 25.
				int count = (int) ((bytesWritten*1.0 / totalSize)*100);
				Log.d("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
				callback.onUploadProcess(vimageFile, file,count);
			}
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				error(retryNo + "-------返回重试次数---------");
			}
		});
	}
	/**
	 * Expects a JSON reply whose status field holds a nested object with a succeed field. Only a
	 * succeed value of 1 returns the data field; any other value logs error_desc and returns null.
	 * Empty input and unparsable JSON also return null. optString gives an empty string for a
	 * missing data field, which the caller then counts as success.
	 */
	protected String getFileName(String res) {
		String fileName = null;
		if (res==null ||res.length()==0) return fileName;
		try {
			JSONObject json = new JSONObject(res);
			String status = json.optString("status");

			JSONObject json_status = new JSONObject(status);
			String succeed = json_status.optString("succeed");
			if ("1".equals(succeed)) {
				fileName = getData(json);
			} else {
				String error_desc = json_status.optString("error_desc");
				error(error_desc);
			}

		} catch (JSONException e) {
			error(e);
		}
		return fileName;
	}

	private String getData(JSONObject json) {
		return json.optString("data");
	}
	
	
	protected void debug(String msg) {
		Lg.debug(msg);
	}
	protected void info(String msg) {
		Lg.info(msg);
	}
	protected void error(String msg) {
		Lg.error(msg);
	}
	protected void error(Exception e) {
		Lg.error(e);
	}
}
