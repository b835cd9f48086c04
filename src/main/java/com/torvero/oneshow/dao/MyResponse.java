/*
 * Adapts the async HTTP handler to this server's JSON envelope. getBaseNetMessage reads result and
 * msg to decide success and to show toasts, getData extracts the info payload, and onFailure adds
 * a network-error toast. Both constructors store the context used for every toast; the
 * four-argument one also sets the two display flags.
 */
package com.torvero.oneshow.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.heiyue.net.MAsyncHttpResponseHandler;
import com.heiyue.net.NetMessage;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;

import org.json.JSONObject;

public abstract class MyResponse<T> extends MAsyncHttpResponseHandler<T> {

	protected Context context;
	protected boolean showErrorMsgFromServer = true;//当服务器返回错误的时候是否显示？默认是显示
	protected boolean showDesc = true;//当服务器返回成功的时候是否显示返回信息？默认是显示
	
	public MyResponse(Context _context,RequestCallBack<T> callback) {
		super(callback);
		context = _context;
	}
	public MyResponse(Context _context,RequestCallBack<T> callback,boolean showError,boolean showDesc) {
		super(callback);
		context = _context;
		this.showErrorMsgFromServer = showError;
		this.showDesc = showDesc;
	}
	@Override
	public NetMessage getBaseNetMessage(String content){
		NetMessage m = new NetMessage();
		try {
			JSONObject o = new JSONObject(content);
			String result = o.optString("result");
			String msg = o.optString("msg");
			// Success requires result to be exactly succ; a missing key yields an empty string and
			// therefore counts as failure.
			m.success = "succ".equals(result);
			
			m.desc = msg;
			
			if(!m.success){
				//显示错误信息（后台错误信息）
				if(!TextUtils.isEmpty(m.desc)&&showErrorMsgFromServer){
					Toast.makeText(context, m.desc, Toast.LENGTH_SHORT).show();
				}
				if(m.error!=null)
					LogOut.d("error_desc:", m.error);
			}else{
			
				if(showDesc&&!TextUtils.isEmpty(msg))
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				
			}
		} catch (Exception e) {
			// Unparseable JSON marks the message failed, stores the exception text in error_code
			// and always shows a fixed notice, regardless of showErrorMsgFromServer.
			e.printStackTrace();
			m.success = false;
			m.desc = "服务器返回数据异常";
			m.error_code = e.toString();
			Log.e("getBaseNetMessage", e.toString());
			Toast.makeText(context, m.desc, Toast.LENGTH_SHORT).show();
		}
		return m;
	}
	@Override
	public Object getData(String content) {
		Object o = null;
		try{
			// opt returns null when info is absent, and a parse failure also leaves null.
			o = new JSONObject(content).opt("info");
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
	@Override
	public void onFailure(Throwable throwable, String content) {
		super.onFailure(throwable, content);
		// The toast is shown after the base handler has processed the failure.
		Toast.makeText(context, "网络服务连接失败", Toast.LENGTH_SHORT).show();
	}
	
	
}
