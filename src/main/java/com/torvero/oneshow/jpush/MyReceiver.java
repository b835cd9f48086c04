package com.torvero.oneshow.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.LogOut;
import com.torvero.chat.impl.ChatPreActivity;
import com.torvero.chat.impl.dao.ChatListCntDao;
import com.torvero.chat.impl.dao.ChatListMsgDao;
import com.torvero.chat.impl.dao.SendMsgDao;
import com.torvero.chat.impl.tools.JPushRegTools;
import com.torvero.chat.impl.tools.NotiRefreshViewTools;
import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.listener.NotiListener;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.oneshow.bean.MessageNotiNum;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.E6_MessageNewsActivity;
import com.torvero.oneshow.ui.TabMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "jpush";
	
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		LogOut.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogOut.e(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
			
			UserInfo userInfo = new ServerDao(context).getCacheUserInfo();
			if(userInfo != null){
				JPushRegTools.getInstance(context).regPush(userInfo.uid, null);
			}
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogOut.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogOut.d(TAG, "[JpushReceiver] 接收到推送下来的通知" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogOut.d(TAG, "[JpushReceiver] 用户点击打开了通知");
			showChatView(context, bundle);
			JPushInterface.clearAllNotifications(context);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// 附加字段: f 发送者, t 接收者, c 内容, p 消息类型, i 消息id(时间戳), d 声音长度
		
		initApp();
		
		Lg.debug("----------process CustomMessage----------");
		try {
			Lg.info(json);
			JSONObject ejson = new JSONObject(json);
			if (ejson != null && ejson.length() > 0) {
				Lg.debug(ejson.toString());
				String from = ejson.optString("f");
				String to = ejson.optString("t");
				String content = ejson.optString("c");
				String msgId = ejson.optString("i");
				String sMsgType = ejson.optString("p");
				String sDuration = ejson.optString("d");
				String sdate = convertTimeMillisToDate(msgId);
				String msg = content;
				
				if ("img".equals(sMsgType)) {
					msg = String.format(IChatProtol.CHAT_PRO_IMAGE_0, content);
				} else if ("sound".equals(sMsgType)) {
					if(isEmpty(sDuration)){ sDuration = "3"; }
					int iDur = 1;
					try {
						float duration = Float.valueOf(sDuration);
						iDur = (int) duration + 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = String.format(IChatProtol.CHAT_PRO_AUDIO_0, content, iDur + "");
				}

				if (ChatConst.sta_userNo == null) {
					ChatConst.sta_userNo = XmlUtils.getFromXml(context, "my_head_no", "");
				}
				if ( isEmpty(from) || isEmpty(to) || isEmpty(msg) || isEmpty(msg)) {
					
				} else {
					// 保存到数据库
					getDaoMsgDtl().insertRecMsg(msgId, from, to, msg, sMsgType, sDuration);

					// 更新已读
					getDaoMsgDtl().updateHasRead(from);
					
					// 注册会话表
					if(! getDaoMsgList().existsUser(from)) {
						getDaoMsgList().loadData(null);
					}
					
					// 非当前会话用户, 则自增加消息未读数
					if (!from.equals(NotiListener.mChatNotiID)) {
						getDaoMsgList().incNum(from, msg);
					}
					
					// 刷新消息条
					ChatListenerManager.getInstance().onSingleChatMsg(from, msgId, msg, sdate, "");
					
					// 正在与该用户聊天时清除所有通知
					if (NotiListener.mChatNotiID != null && NotiListener.mChatNotiID.equalsIgnoreCase(from)) {
						int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
						JPushInterface.clearAllNotifications(context);
					}
				}

			}
			// 更新总的未读消息数
			ChatListCntDao dao_msgcnt = new ChatListCntDao(context);
			dao_msgcnt.loadData(new Yst_BaseDao.IDaoCallback() {
				@Override
				public void exec(boolean isSucc, Object ext) {
					if(NotiRefreshViewTools.getInstance().getListener_MsgList() != null){
						NotiRefreshViewTools.getInstance().getListener_MsgList().onRefresh();
					}
				}
			});
			
			
			ServerDao dao = new ServerDao(context);
			
			dao.getNotifyNum(new RequestCallBack<MessageNotiNum>(){
				
				@Override
				public void start() {
					
				}
				@Override
				public void finish(NetResponse<MessageNotiNum> result) {
					
				}
			});
			
			
		} catch (Exception e) {
			Lg.error(e);
		}

	}

	private void initApp() {
		ChatApi.getInstance(context).setDebugModel(true);
		ChatApi.getInstance(context).onAppStart();
	}

	private void showChatView(Context context, Bundle bundle) {
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Lg.debug("----------process CustomMessage----------");
		try {
			Lg.info(json);
			JSONObject ejson = new JSONObject(json);
			if (ejson != null && ejson.length() > 0) {
				String from = ejson.optString("f");
				String tp=ejson.optString("tp");
				Intent intent=new Intent();
				if(tp.equals("1")){
					  intent = new Intent(context, E6_MessageNewsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						context.startActivity(intent);
				}
				else if(tp.equals("2")){
					intent = new Intent(context, TabMainActivity.class);
					intent.putExtra("type", "2");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(intent);
				}
				else if(tp.equals("3")){
					intent = new Intent(context, TabMainActivity.class);
					intent.putExtra("type", "3");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(intent);
				}
				else if(tp.equals("4")){
					intent = new Intent(context, TabMainActivity.class);
					intent.putExtra("type", "4");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(intent);
				}
				
				else if(tp.equals("5")){
					
					initApp();
					  intent = new Intent(context, ChatPreActivity.class);
					intent.putExtra("uid", from);
					intent.putExtra("uname", getDaoUser().getUserName(from));
					intent.putExtra("uimg", getDaoUser().getUserImg(from));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * 时间戳转换为时间
	 * 
	 * @param unixDate
	 * @return
	 */
	public static String convertTimeMillisToDate(String unixDate) {
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long res = 0;
		try {
			res = Long.parseLong(unixDate);
		} catch (Exception e) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
			return unixDate;
		}
		
		String date = unixDate;
		try {
			date = fm.format(res);
		} catch (Exception e) {
			System.out.println("String转换Date错误，请确认数据可以转换！");
		}
		return date;
	}

	/**
	 * 转换unix 时间 to date
	 * 
	 * @param time
	 * @return
	 */
	public static Date convertLongToDate(long time) {
		Date date = null;
		try {
			date = new Date(time * 1000L + 129000);
		} catch (Exception e) {
		}
		return date;
	}

	SendMsgDao dao_msgDtl;
	
	private SendMsgDao getDaoMsgDtl() {
		if (dao_msgDtl == null) {
			dao_msgDtl = new SendMsgDao(context, "1");
		}
		return dao_msgDtl;
	}

	ChatListMsgDao dao_msglist;

	private ChatListMsgDao getDaoMsgList() {
		if (dao_msglist == null) {
			dao_msglist = new ChatListMsgDao(context);
		}
		return dao_msglist;
	}
	
	ChatUserListDao dao_user;
	
	private ChatUserListDao getDaoUser() {
		if(dao_user == null){
			dao_user = new ChatUserListDao(context);
		}
		return dao_user;
	}

	private boolean isEmpty(String str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

}
