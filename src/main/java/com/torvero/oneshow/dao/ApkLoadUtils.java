/*
 * Loads a plugin APK and starts its default activity for a result, checks whether a package is
 * installed, and hands an APK file to the system installer. loadApk must load the file before it
 * can start anything, because the package it loads supplies the launch target.
 */
package com.torvero.oneshow.dao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;

public class ApkLoadUtils {

	
	
	/**
	 * 插件apk加载工具
	 * @param _context
	 * @param path 文件路径
	 * @param b 传递数据
	 * @param parendId 请求码
	 */
	public static void loadApk(Context _context,String path,Bundle b,int parendId){
		Context context = _context;
		DLPluginManager pluginManager = DLPluginManager.getInstance(context);
		// The loaded package's name and default activity become the target of the plugin intent
		// built below.
		DLPluginPackage pkg = pluginManager.loadApk(path); 
		DLIntent intent = new DLIntent(pkg.packageName, pkg.defaultActivity);
		if(b!=null){
			intent.putExtras(b);
		}
		pluginManager.startPluginActivityForResult(context, intent,parendId);
	}

	/**
	 * 检测应用程序是否安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAppExist(Context context,String packageName){  
	      
	    // Any exception from the lookup, such as an unknown package name, is reported as not
	    // installed.
	    try {  
	        context.getPackageManager().getApplicationInfo(  
	                packageName,8192);  
	    } catch (Exception e) {  
	        return false;  
	    }  
	    return true;  
	}  
	 /**
	  * 安装应用
	  * @param context
	  * @param path
	  */
	public static void installApk(Context context,String path){
		Intent intent;
		try {
			intent = new Intent("android.intent.action.VIEW");
			// The path is wrapped as a file URI with the APK MIME type, so the view action reaches
			// the system package installer.
			intent.setDataAndType(Uri.fromFile(new File(path)),
			 "application/vnd.android.package-archive");
			context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
