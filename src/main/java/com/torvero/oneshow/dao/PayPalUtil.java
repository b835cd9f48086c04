/*
 * Starts a payment through a separately installed plugin app. pay launches the plugin's action for
 * a result when its package is present, and otherwise offers to install a bundled APK.
 * getPayIdFromIntent reads payId from the intent that comes back.
 */
package com.torvero.oneshow.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torvero.oneshow.config.CacheManager;

public class PayPalUtil {
	
	public static void pay(final Activity context,int request_code,String name,String price){
		boolean isExist = ApkLoadUtils.isAppExist(context, "com.torvero.pay.paypal");
		if(isExist){
			Intent intent = new Intent("com.torvero.pay.action.paypal");
			Bundle b = new Bundle();
			// price appears twice: inside the display title and as its own price extra.
			b.putString("title", "闪惠买单："+price);
			b.putString("price", ""+price);
			intent.putExtras(b);
			context.startActivityForResult(intent, request_code);
		}else{
			new AlertDialog.Builder(context).setTitle("提示").setMessage(
					"需要安装paypal安全插件，是否安装？").setPositiveButton("安装",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The installer is pointed at an APK expected in the app's image cache
							// directory.
							ApkLoadUtils.installApk(context, CacheManager.getImgDir(context) + "Paypal.apk");
						}
					}).setNegativeButton("取消", null).show();
		}
	}
	
	
	public static String getPayIdFromIntent(Intent data){
		String id = null;
		try{
			// A null data intent throws here and is caught, so the method returns null.
			id = data.getStringExtra("payId");
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
	

}
