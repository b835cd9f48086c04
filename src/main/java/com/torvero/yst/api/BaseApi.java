/*
 * Serves as the SDK's entry point for the host app: lifecycle hooks, login and messaging, listener
 * registration and progress dialogs. onAppStart is expected to run first, because it reads the app
 * key from the manifest into Const.comId. hasInit gates login, logout, sending and the other
 * guarded calls on that value. Login and messaging are forwarded to XMPP singletons, listeners are
 * kept in ListenerManager or in this object's fields, and ids and settings live in Const's static
 * fields. onAppStart also starts a repeating timer that posts app statistics on the main thread.
 */
package com.torvero.yst.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.torvero.yst.api.app.ApiKey;
import com.torvero.yst.api.app.DevTool;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.SendHideChatTools;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.db.DBHelper;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.ServiceUserList;
import com.torvero.yst.service.Yst_TimeService;
import com.torvero.yst.utils.ApkUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.TimeUtil;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppSendMsg;

import java.io.File;
import java.util.Map;

public class BaseApi {

	public static BaseApi instance;

	/**
	 * Static, so every BaseApi instance shares one progress dialog; showLoading reuses it while it
	 * is showing, and hideLoading clears it.
	 */
	private static RoundProgressDialog mRoundProgressDialog;

	/** 上下文 */
	public Context mContext;

	/**
	 * When false, onAppDestroy also logs out of the XMPP server; when true, that logout is
	 * skipped.
	 */
	public static boolean mLongConnectServer = true;

	LocalListener mLocalListener;

	private IDot2DotNoReadCount mDot2DotNoReadListener;

	/**
	 * Counts timer ticks for the statistics upload; it starts at 1 and goes back to 1 after each
	 * upload.
	 */
	private int cnt_appStartInfo = 1;

	protected BaseApi(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** app启动时，调用 */
	public void onAppStart() {
		System.out.println("onYouKeAppStart...3.0.1");
		// A file named youkedebug in the storage root (the internal files dir if no card is
		// mounted) turns on debug logging and XMPP debugging.
		String fileflag = Const.getSDCardPath(mContext) + File.separator
				+ "youkedebug";
		// 打开调试模式
		if (new File(fileflag).exists()) {
			setDebugModel(true);
			Const.debug_xmpp = true;
		}
		// The database manager is set up before any of the DAOs below are created.
		DBManager.initializeInstance(DBHelper.getHelper(mContext));

		// 在AndroidManifest.xml找到zpf_yst_app_key
		String appkey = "";
		try {
			appkey = ApiKey.getApiKey_app(mContext, Const.API_KEY);
			Lg.info(Const.API_KEY + ":" + appkey);
			if (StringUtils.isEmpty(appkey)) {
				showMsg("AndroidManifest.xml没定义：" + Const.API_KEY);
				Lg.error("AndroidManifest.xml没定义：" + Const.API_KEY);
			} else {
				// Storing the key in comId is what makes hasInit return true.
				Const.comId = appkey;
				Lg.debug(">>>appkey[compId]:" + Const.API_KEY + "," + Const.comId);
			}
		} catch (Exception e) {
			// When the key cannot be read, comId is left empty, so hasInit stays false and every
			// guarded call fails with a toast.
			Lg.error(e);
			showMsg("AndroidManifest.xml没定义：" + Const.API_KEY);
			Const.comId = "";
		}

		// 生成的ID=手机的IMEI+包名的MD5
		String vilden = DevTool.getImei(mContext) + ApkUtils.getPackageName(mContext);
		Const.vilden = Md5Util.getMD5Str(vilden);

		// 保存APP启动次数
		AppConnDao appConn = new AppConnDao(mContext);
		appConn.insertConn();

		// 程序启动，汇报当前appkey
		new RegServer(mContext).regToServer();

		mContext.startService(new Intent(mContext, Yst_TimeService.class));

		AppStartInfoDao.getInstance(mContext).onInitStart();
		// exec runs once per timer period. Because the counter starts at 1, the upload fires on
		// the tenth tick, when the counter reaches 11, and the counter then restarts, giving one
		// upload every ten ticks.
		new TimeUtil(60) {
			@Override
			public void exec() {
				cnt_appStartInfo++;
				if (cnt_appStartInfo > 10) { // 每10分钟提交数据一次
					cnt_appStartInfo = 1;
					// The upload is posted to the main looper so it runs on the UI thread and not
					// in the timer callback's thread.
					new Handler(mContext.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							postAppStatInfo();		
						}
					});
					
				}
			}
		}.start();
	}

	/** app销毁时，调用 */
	public void onAppDestroy() {
		AppConnDao appConn = new AppConnDao(mContext);
		appConn.updateConn();
		if (!BaseApi.mLongConnectServer) {
			loginOut();
		}
	}

	/** app恢复前台时，开始网络统计 */
	public void onResume() {
		AppStartInfoDao.getInstance(mContext).onResume();
	}

	/** App进入后台 */
	public void onPause() {
		AppStartInfoDao.getInstance(mContext).onPause();
	}

	/**
	 * 是否启用调试模式,当调试时才输出日志和Debug.
	 * 
	 * @param debuge
	 */
	public void setDebugModel(boolean debuge) {
		// All three log flags follow this one switch.
		Const.debug = debuge;
		Const.info = debuge;
		Const.error = debuge;
	}

	/**
	 * 设置程序是否在后台运行
	 * 
	 * @param isRun
	 */
	public void setRunInBackGround(boolean isRun) {
		// Stored as the string "1" or "0" in the XML preferences, matching the meaning given for
		// this key in Const.
		if (isRun) {
			XmlUtils.saveToXml(mContext,
					Const.XMPP_RUN_IN_BACKGROUND, "1");
		} else {
			XmlUtils.saveToXml(mContext,
					Const.XMPP_RUN_IN_BACKGROUND, "0");
		}
	}

	/**
	 * 设置服务IP
	 * 
	 * @param ip
	 *            ICAT服务器IP
	 */
	public void setServerIp(String ip) {
		// Only stores the value in the connection singleton; this method does not reconnect by
		// itself.
		XmppConnUtils.getInstance(mContext).setServerIp(ip);
	}

	/**
	 * 设置服务端口
	 * 
	 * @param port
	 *            ICAT服务器端口号
	 */
	public void setServerPort(int port) {
		XmppConnUtils.getInstance(mContext).setServerPort(port);
	}

	protected void postAppStatInfo() {
		Lg.info(" 每10分钟提交一次");
		// The upload is skipped when the device is offline; nothing is queued here for later.
		if (NetUtils.getInstance(mContext).isNetworkConnected()) {
			// String concatenation turns the result into text and gives "null" if the call returns
			// null.
			String content = ""+ SendHideChatTools.getIntance(mContext).getAppStartInfo();
			Lg.info(content);
			// The callback ignores the result, so a failed upload is neither retried nor reported.
			PutTmtDao.getIntance(mContext).postData(PutTmtDao.TmtType.total, content, new Yst_BaseDao.IDaoCallback() {
				@Override
				public void exec(boolean falg, Object obj) {
				}
			});
		}
	}

	/**
	 * 注册（当前只检查是否已初始化AppKey）
	 * 
	 * @param map
	 * @param listener
	 */
	public void setRegisterListener(Map<String, String> map,
			RegisterListener listener) {
		// The listener gets code 0 when the app key is missing.
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			listener.onFailed(0, "没初始化AppKey");
			return;
		}
	}

	/**
	 * 登录ICAT系统
	 * 
	 * @param userId
	 *            用户id
	 * @param pwd
	 *            密码
	 */
	public void login(String userId, String pwd, Map<String, String> map,
			LoginListener listener) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			listener.onFailed(0, "没初始化AppKey");
			return;
		} else {
			// The user id is recorded in Const before the login attempt, so it is set even if the
			// login fails.
			Const.sta_userNo = userId;
			XmppLogin.getInstance(mContext).login(userId, pwd, listener);
		}
	}

	/**
	 * 断开后自动登录
	 * 
	 * @param listener
	 */
	public void login(LoginListener listener) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			listener.onFailed(0, "没初始化AppKey");
			return;
		} else {
			// Disconnects first so that auto-login starts from a new connection.
			XmppLogin.getInstance(mContext).disconnect();
			XmppLogin.getInstance(mContext).autoLoginServer(listener);
		}
	}

	/** 断开外界系统 */
	public void loginOut() {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			return;
		} else {
			XmppLogin.getInstance(mContext).loginOut();
		}
	}

	/** 发送一般文字消息 */
	public void sendMsg(String msgId, String sendToUserId,
			String content, String msgType,
			SendMessageListener listener) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			listener.onFailed("没初始化AppKey");
			return;
		} else {
			XmppSendMsg.getInstance(mContext).sendMsg(msgId, sendToUserId,
					content, msgType, listener);
		}
	}

	/**
	 * 查询所有客服人员（当前只检查是否已初始化AppKey）
	 * 
	 * @param listener
	 */
	public void getServiceUserList(ServiceUserList listener) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			listener.onFailed(0, "没初始化AppKey");
			return;
		}
	}

	/**
	 * 发送轨迹消息（当前只检查是否已初始化AppKey）
	 * 轨迹消息：点击事件、搜索结果、其他消息、浏览网页足迹等
	 */
	public void sendTrackMessage(Map<String, String> map) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			return;
		}
	}

	/**
	 * 发送订单消息（当前只检查是否已初始化AppKey）
	 * 订单消息：付款人关联主订单详情、付款人关联子订单详情、卖家关联主订单详情、卖家关联子订单详情
	 * 
	 * @param map
	 *            扩展属性，比如订单号,主订单号，商品名等...
	 */
	public void sendOrderMessage(Map<String, String> map) {
		if (!hasInit()) {
			showMsg("没初始化AppKey");
			return;
		}
	}

	/**
	 * 添加消息监听
	 * 
	 * @param vListener
	 */
	public void addMessageListener(MessageListener vListener) {
		ListenerManager.getInstance().addMessageListener(vListener);
	}

	public void addListenerMsgUpdate(ListenerManager.ListenerMsgUpdate vListener) {
		ListenerManager.getInstance().addListenerMsgUpdate(vListener);
	}

	public void addListenerNetworkStatus(ListenerManager.ListenerNetworkStatus vListener) {
		ListenerManager.getInstance().addListenerNetworkStatus(vListener);
	}

	/**
	 * 设置定位监听，用于提供经度纬度
	 * 
	 * @param vLocalListener
	 */
	public void setListenerLocal(LocalListener vLocalListener) {
		mLocalListener = vLocalListener;
	}

	public LocalListener getListenerLocal() {
		return mLocalListener;
	}

	public interface MessageListener {
		void onFailed(String msgId, String error);

		/** 单聊有消息 */
		void onSingleChatMsg(String sendTime, String sendUserId,
				String sendToUserId, String msgId, String content);

		/** 接收到群聊的消息 */
		void onGroupChatMsg(String groupId, String sendTime,
				String sendUserId, String sendToUserId, String msgId,
				String content);

		/** 分单聊，群聊以外的数据，比如：对方正在输入 */
		void onOtherMsg(String fromUserName, String toUserName, String type,
				String value, String value2, String rowsAndHtml);
	}

	public interface RegisterListener {
		void onSucess();

		void onFailed(int code, String error);
	}

	public interface LoginListener {
		void onSucess();

		void onFailed(int code, String error);
	}

	public interface SendMessageListener {

		void onBeforeSend(String msgId, String sendToUserId,
				String sendToNickname);

		void onSucess(String msgId, String myUserId, String content);

		void onFailed(String error);
	}

	/** 用于提供与外界交互的数据 */
	public interface LocalListener {

		void onSucess(double longitude, double latitude, String address);

		void onExec(LocalListener listener);
	}

	public void setDot2DotNoReadListener(IDot2DotNoReadCount listener) {
		mDot2DotNoReadListener = listener;
	}

	public IDot2DotNoReadCount getDot2DotNoReadCount() {
		return mDot2DotNoReadListener;
	}

	public interface IDot2DotNoReadCount {
		/**
		 * 小点专用,获取相应的未读数
		 */
		void setNoReadCount(int cnt);
	}

	public boolean hasInit() {
		// Initialised means that onAppStart found a non-empty app key.
		return !StringUtils.isEmpty(Const.comId);
	}

	public void showMsg(String msg) {
		// Without a context, the message is dropped.
		if (mContext != null) {
			ToastUtils.showInThread(mContext, msg);
		}
	}

	public static void showToast(Context context, String msg) {
		ToastUtils.showInThread(context, msg);
	}

	/**
	 * Looks up the string resource whose name is id; without a context, the name itself is
	 * returned as the text.
	 */
	public static String getMsg(Context context, String id) {
		if (context != null) {
			String msg = context.getResources().getString(
					ResUtils.getStringId(context, id));
			return msg;
		} else {
			return id;
		}
	}

	/** 显示进度对话框 */
	public void showLoading(String msg) {
		// A finishing activity cannot show a dialog, so the call is ignored.
		if (mContext instanceof Activity) {
			Activity act = (Activity) mContext;
			if (act.isFinishing()) {
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		// A new dialog is built when there is none or the old one has been dismissed; a dialog
		// that is already showing only gets the new message.
		if (mRoundProgressDialog == null || !mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(mContext,
					msg, true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}
	}

	/** 隐藏进度对话框 */
	public void hideLoading() {
		if (mContext instanceof Activity) {
			Activity act = (Activity) mContext;
			if (act.isFinishing()) {
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		if (mRoundProgressDialog != null) {
			if (mRoundProgressDialog.isShowing()) {
				mRoundProgressDialog.cancel();
			}
			// Clearing the reference makes the next showLoading build a new dialog.
			mRoundProgressDialog = null;
		}
	}

}
