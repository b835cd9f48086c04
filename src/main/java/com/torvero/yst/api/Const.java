/*
 * Keeps the SDK's shared settings in static fields: the version, the app key name, the current
 * user and company id, the log switches, the upload URL, the preference keys and the broadcast
 * actions. It also resolves the storage paths on first use and keeps them. BaseApi writes comId,
 * the user number and the debug flags at runtime.
 */
package com.torvero.yst.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Const {
	
	public static final String sdkVerNo = "3.0.1";// sdk版本号
	
	public static String sta_userNo; // 当前登录用户
	public static String comId; // 公司id
	public static String vilden;
	
	public static final String API_KEY = "zpf_yst_app_key"; // api key
	
	public static boolean debug = false; // 是否调试模式
	public static boolean info = false;
	public static boolean error = false;
	
	public static boolean debug_xmpp = false; // 调试Xmpp
	public static String m_url_file_upload = "http://api.sdk.example/mobileapi.php"; //正式服
	
	public static final String XMPP_RUN_IN_BACKGROUND = "xmpp_run_inbackground";// 是否在后台运行参数对应xml配置标签 ;1为在后台一直运行，0为非后台运行
	public static final String INSTALL_TIME = "inTime";//安装时间
	
	public static final String ACTION_NETWORK_STATUS = "com.torvero.yst.NETWORK_STATUS";// 网络状况
	public static final String ACTION_NETWORK_STATUS_KEY = "com.torvero.yst.NETWORK_STATUS_KEY";
	

	public static String SD_PATH = null;
	
	public static String projectName = ".ichat_sdk";
	private static String projectPath = null;
	
	/** 取得手机SD卡的路径 */
	public static String getSDCardPath(Context context) {
		// The first result is cached for the life of the process, so later mount changes are not
		// seen; without mounted external storage, the app's internal files directory is used.
		if (SD_PATH != null) {
			return SD_PATH;
		}
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			File dir = Environment.getExternalStorageDirectory();
			SD_PATH = dir.toString();
			return SD_PATH;
		} else {
			SD_PATH = context.getFilesDir().toString();
			return SD_PATH;
		}
	}

	/** 取得项目目录的路径 */
	public static String getProjectPath(Context context) {
		// The path is recomputed whenever SD_PATH has been reset, and the cached one is returned
		// otherwise. The result is the storage root plus .ichat_sdk, and the directory is created
		// if it is missing.
		if(SD_PATH != null && projectPath != null){
			return projectPath;
		}
		projectPath = getSDCardPath(context)+File.separator+projectName;
		File dir = new File(projectPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return projectPath;
	}
	
}
