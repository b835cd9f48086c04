/*
 * Starts a WeChat in-app payment. pay asks a backend for prepay data and shows a progress dialog.
 * On a zero retcode it fills a PayReq from the JSON reply and hands it to WeChat. The result comes
 * back as an "action_wx_pay_result" broadcast caught by receiver, which closes the dialog, stores
 * the flag in ShareKeys and reports through WXPayResult. Error paths instead close the dialog,
 * show a toast and report false.
 */
package com.torvero.oneshow.dao;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.heiyue.util.LogOut;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvero.oneshow.config.ShareKeys;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WxPayUtil {
	/**
	 * Holds everything set up in the constructor for reuse across pay calls.
	 */
	private AsyncHttpClient client;//异步处理
	private WXPayResult payResult;
	private Context context;
	private IWXAPI api;
	private ProgressDialog dialog;//进度对话框
	/**
	 * 支付结果接口
	 */
	public interface WXPayResult{
		/**开始支付**/
		public void payStart();
		/**支付完成**/
		public void paySuccess(boolean ss);
	}
	
	public WxPayUtil(Context context,WXPayResult payResult){
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		client = new AsyncHttpClient();
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在请求微信支付，请稍候...");
		this.payResult = payResult;
		
	}
	
	public void pay(String price,String subject,int type,String uid,String orderids){
		// If the installed WeChat reports an API level below this threshold, only a toast is shown
		// and no WXPayResult callback fires.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		if(!isPaySupported){
			Toast.makeText(context, "您的手机暂不支持微信支付，请先下载最新版微信", Toast.LENGTH_SHORT).show();

		}else{
			final StringBuilder url= new StringBuilder();
			
			try {
				// If GBK encoding fails, the raw subject is appended as is.
				subject = URLEncoder.encode(subject, "GBK");
			} catch (Exception e1) {
				Log.d("Parse errer", "编码转换失败");
			}
			// Price and type go into the query unencoded.
			url.append("http://api.service.example/")
				.append("api.php/Wx/index?out_type=json")
				.append("&order_price=")
				.append(price)
				.append("&product_name=")
				.append(subject)
				.append("&type=")
				.append(type);
			// TextUtils.isEmpty treats null and "" alike, so either one omits the parameter.
			if(!TextUtils.isEmpty(uid)){
				url.append("&uid=").append(uid);
			}
			if(!TextUtils.isEmpty(orderids)){
				url.append("&orderids=").append(orderids);
			}
			
			LogOut.d("请求微信支付Url:", url.toString());
			client.get(context, url.toString(), new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// Clears the previous result before each new request.
					ShareKeys.isWxPaySuccess = false;
					dialog.show();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						//解析并生成对象
						onSuccess(new String(arg2));
					} catch (Exception e) {
						
					}
				}
				
				// Expects retcode, plus prepayid, noncestr, timestamp, package and sign when
				// retcode is 0. Any missing key throws into the catch below, which reports false.
				public void onSuccess(String response){
					try {
						LogOut.d("请求微信支付服务器返回:", response);
						JSONObject json =  new JSONObject(response);
						if(json!=null && json.getInt("retcode") == 0){
							PayReq req = new PayReq();				
							req.appId			= "YOUR_WX_APP_ID";
							req.partnerId		= "YOUR_WX_PARTNER_ID";
							req.prepayId		= json.getString("prepayid");
							req.nonceStr		=  json.getString("noncestr");	
							req.timeStamp		= json.getString("timestamp");
							req.packageValue	= json.getString("package");
							req.sign			= json.getString("sign");
							req.extData			= "app data";
			
							// The dialog stays open here and is closed later by receiver.
							if(payResult != null){
								payResult.payStart();
								ShareKeys.isPayingWX = true;								
							}
							api.sendReq(req);
							// Registered only after sendReq, so it listens for the result of this
							// request.
							context.registerReceiver(receiver, new IntentFilter("action_wx_pay_result"));
						}else{
							dialog.dismiss();
							LogOut.e("PAY_GET_TOKEN", "返回错误"+json.getString("retmsg"));
							Toast.makeText(context, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
							if(payResult != null){
								payResult.paySuccess(false);
							}
						}
					} catch (Exception e) {
						dialog.dismiss();
						LogOut.e("TASK_GET_TOKEN", "异常："+e.getMessage());
						Toast.makeText(context, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
						if(payResult != null){
							payResult.paySuccess(false);
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// A null body stays null instead of failing in the String constructor.
					onFailure(arg3, arg2 == null ? null : new String(new String(arg2)));
				}
				
				public void onFailure(Throwable error, String content){
					dialog.dismiss();
					LogOut.e("PAY_GET_TOKEN", "服务器请求错误:"+error.toString()+",content:"+content);
					Toast.makeText(context, "服务器请求错误", Toast.LENGTH_SHORT).show();
					if(payResult != null){
						payResult.paySuccess(false);
					}
				}
			});
		}
	}
	
	
	/**
	 * Reads the boolean extra "success", which counts as false when absent, and passes it on.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				ShareKeys.isPayingWX = false;
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				boolean success = intent.getBooleanExtra("success", false);
				ShareKeys.isWxPaySuccess = success;				
				if(payResult != null){
					payResult.paySuccess(success);
				}				
			} catch (Exception e) {
			}
			// Sits outside the try, so the receiver unregisters even if the callback throws, and
			// each registration handles one result.
			context.unregisterReceiver(receiver);
		}
	};
	
}
