/*
 * Acts as a singleton entry point on top of BaseApi that wires up notifications, tip screens, user
 * binding, one-to-one chat launching and one-shot location lookup. onAppStart registers the
 * notification, tips and location callbacks and only then calls the base start. Incoming messages
 * reach showNotification, which chooses the chat screen or the tips screen by whether a sender id
 * is present. Every notification shares the static notiId, so each new one replaces the last and
 * clearNotification removes it. mContext is shared state that getInstance overwrites on every call
 * after the first.
 */
package com.torvero.android.yst;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.torvero.android.yst.libs.amap.AMapLoc;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.android.yst.ui.users.ActivityChatList;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ResUtils;

public class YoukeApi extends BaseApi{
	
	protected  YoukeApi(Context context) {
		super(context);
	}
	
	/**
	 * Double-checked creation of the shared instance field inherited from BaseApi. On later calls
	 * the existing instance is kept but its mContext is replaced, so the most recent caller's
	 * context is used by all methods below.
	 */
	public static YoukeApi getInstance(Context context){
		if (instance == null) {
			synchronized (YoukeApi.class) {
				if (instance == null) {
					instance = new YoukeApi(context);
				}
			}
		} else {
			instance.mContext = context;
		}
		return (YoukeApi) instance;
	}
	
	public void onAppStart(){
		if(Const.debug){
			initError();
		}
		
		//通知
		initActNoti();
		
		//通知
		NotiListener.setNotiListener(new NotiListener.INotiCallback() {
			
			@Override
			public void noti(String sendUserId, String sendUserName, String msg) {
				showNotification(mContext,sendUserId, sendUserName, msg);
			}

			@Override
			public void clear() {
				clearNotification(mContext);
			}
		});
		
		//定位
		getInstance(mContext).setListenerLocal(new LocalListener() {
			
			@Override
			public void onSucess(double lat, double lng, String addr) {
				
			}
			
			@Override
			public void onExec(LocalListener localListener) {
				initLocal(localListener);
			}
		});
		
		super.onAppStart();
	}
	
	/**错误日志 */
	private void initError(){
	}
	
	 /**
	 * 显示通知消息 
	 */ 
	public static int notiId = 1101;
	/**
	 * A non-null sendUserId opens ActivityChat for that sender, and null opens ActivityTips with
	 * the message text. Because notiId is a single fixed id, a new notification replaces whichever
	 * one is showing.
	 */
	public void showNotification(Context context,String sendUserId,String sendUserName,String message){ 
        CharSequence from = context.getString(ResUtils.getStringId(context, "yst_app_name")); 
        NotificationManager nm = 
        	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
         
        PendingIntent contentIntent; 
        if(sendUserId != null){
        	Intent intent = new Intent(context, ActivityChat.class); 
        	intent.putExtra("sendUserId", sendUserId); 
        	intent.putExtra("sendUserName", sendUserName);
        	intent.putExtra("clearNotiId", notiId);
        	// Ids starting with "op" get no "1" extra; any other id, for example "u42", gets the
        	// extra "1" = "1".
        	if(!sendUserId.startsWith("op")){
        		intent.putExtra("1", "1");
        	}
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	// Request code 0 with FLAG_UPDATE_CURRENT: any existing matching PendingIntent
        	// has its extras replaced by this intent's.
        	contentIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT); 
        }else{
        	Intent intent = new Intent(context, ActivityTips.class);
        	intent.putExtra("msg", message); 
        	intent.putExtra("img", "");
        	intent.putExtra("clearNotiId", notiId);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	contentIntent = PendingIntent.getActivity(context, 0,
        			intent,  0);
        }
         
        // Builds the notification through its public fields and setLatestEventInfo rather than a
        // builder.
        Notification notification = new Notification();
        
        notification.icon = ResUtils.getDrawableId(context, "yst_app_noti_icon");
        notification.tickerText = message; 
        notification.when = System.currentTimeMillis(); 
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Pattern {0, 1000} means no delay, then vibrate for 1000 ms; sound comes from defaults,
        // while vibration comes only from this explicit pattern.
        long [] vibrate={0, 1000};
        notification.vibrate = vibrate ; 
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.setLatestEventInfo(context, from, message, contentIntent);
        nm.notify(notiId, notification);
	}
	 /**
	 * 清除通知消息
	 */ 
	public void clearNotification(Context context){ 
        NotificationManager nm = 
        	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
        nm.cancel(notiId);
	}
	
	/** 初始化通知 */
	protected void initActNoti(){
		TipsListener.addActivityNotiCallback(new TipsListener.IActivityNotiCallback() {
			
			@Override
			public void onShowTips(String msg, String img) {
				// The tip is forwarded only when at least one of msg or img has content as isEmpty
				// defines it.
				if(!isEmpty(img) || !isEmpty(msg)){
					showTips(msg,img);
				}
			}

			@Override
			public void onShowRegAct(String msg, String img) {
				if(!isEmpty(img) || !isEmpty(msg)){
					showRegTips(msg, img);
				}
			}
		});
	}
	
	
	
	/**
	 * Treats null, whitespace-only text and the literal word "null" in any case as empty, so "
	 * NULL " returns true.
	 */
	protected boolean isEmpty(String msg){
		return msg == null || msg.trim().length() == 0 || "null".equalsIgnoreCase(msg.trim()); 
	}
	
	public void showGoodsTips(String msg,String img){
		try {
			Lg.debug("showGoodsTips/start ActivityTips.class>>>>"+msg+","+img);
			Intent i=new Intent(mContext,ActivityTips.class);
			i.putExtra("msg", msg);
			i.putExtra("img", img);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (Exception e) {
			Lg.error(e);
		}
	}
	/**
	 * Any non-null msg, even "", becomes a tips notification; only a null msg opens ActivityTips
	 * directly, for example onShowTips(null, "a.png") launches the screen with just the image.
	 */
	public void showTips(String msg,String img){
		try {
			Lg.debug("showTips>>>>"+msg+","+img);
			if(msg != null){
				showNotification(mContext,null,null,msg);
			}else{
				Lg.debug("showTips/start ActivityTips.class>>>>"+msg+","+img);
				Intent i=new Intent(mContext,ActivityTips.class);
				i.putExtra("msg", msg);
				i.putExtra("img", img);
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		} catch (Exception e) {
			Lg.error(e);
		}
	}
	
	/**
	 * Once set to true, showRegTips does nothing, so registration prompts stop after the user info
	 * is recorded.
	 */
	protected boolean mHasRegUserInfo;
	public void setHasRegUserInfo(boolean value){
		this.mHasRegUserInfo = value;
	}
	protected void showRegTips(String msg,String img){
		if(!mHasRegUserInfo){
			try {
				Lg.debug("showRegTips/start ActivityTips.class>>>>"+msg+","+img);
				if(msg != null){
					showNotification(mContext,null,null,msg);
				}else{
					Intent i=new Intent(mContext,ActivityTips.class);
					i.putExtra("msg", msg);
					i.putExtra("img", img);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}
	
	/** 绑定uid */
	public void  bindUid(String uid,String userName,String userPhoto,String tell,String qq ,String email,String otherText
			,Yst_BaseDao.IDaoCallback listener){
		Lg.debug("点对点--绑定..."+uid);
		// With no context nothing happens and the listener is never called; otherwise only uid and
		// userName are required, and the other fields are passed through unchecked.
		if(mContext != null){
			if(uid == null || uid.length() == 0){
				showMsg("绑定失败：用户id不能为空！");
				return;
			}
			if(userName == null || userName.length() == 0){
				showMsg("绑定失败：用户名称不能为空！");
				return;
			}
			Chat_BindDao.getIntance(mContext).postData(uid, userName, userPhoto, tell, qq, email, otherText, listener);
		}
	}
	/** 解绑uid */
	public void unBindUid(){
		Lg.debug("点对点--解除绑定...");
		if(mContext != null){
			Chat_BindDao.unBindUid(mContext);
		}
	}
	/** 显示用户列表 */
	public void showDot2DotChatUserList(){
		Lg.debug("打开点对点列表...");
		if(mContext != null){
			Intent intent = new Intent(mContext, ActivityChatList.class); 
			mContext.startActivity(intent);
		}
	}
	/** 显示用户聊天消息界面 */
	public void showDot2DotChatUserMsg(final String userId){
		Lg.debug("打开点对点聊天界面..."+userId);
		if(mContext != null){
			// A user who is not yet bound cannot open a chat, so binding through bindUid must come
			// first.
			if(!Chat_BindDao.isBindUid(mContext)){
				showMsg("你还没绑定哦,必须先绑定自己的登录用户!");
				return;
			}
			// The lookup key is the MD5 of comId followed directly by userId, for example comId 5
			// and userId "abc" hash the string "5abc".
			String md5User = Md5Util.getMD5Str(String.valueOf(Const.comId)+userId);
			
			// The loading indicator is hidden in the callback on both the success and failure
			// paths.
			showLoading("");
			Chat_GetOPInfoDao.getIntance(mContext).postData(md5User, new Yst_BaseDao.IDaoCallback() {
				@Override
				public void exec(boolean ok, Object obj) {
					hideLoading();
					if(ok){
						// The result is read from fields on the object returned by
						// Chat_GetOPInfoDao.getIntance after the callback reports success, not
						// from the callback's obj.
						String ret_no = Chat_GetOPInfoDao.getIntance(mContext).mRet_OpenfireId;
						String ret_name = Chat_GetOPInfoDao.getIntance(mContext).mRet_UserName;
						String ret_img = Chat_GetOPInfoDao.getIntance(mContext).mRet_UserPhoto;
						Intent intent = new Intent(mContext, ActivityChat.class); 
						intent.putExtra("sendUserId", ret_no); 
						
						intent.putExtra("no",ret_no);
						intent.putExtra("name",ret_name);
						intent.putExtra("img",ret_img);
						intent.putExtra("tell", "");
						intent.putExtra("online", "0");
						intent.putExtra("1", "1");
						intent.putExtra("touid", userId);
						
						mContext.startActivity(intent);
					}else{
						Lg.error(""+obj);
						YoukeApi.showToast(mContext,userId+":该用户还没绑定到手机!");
					}
				}
			});
		}
	}
	
	/** 高德定位实现 */
	AMapLoc aaLoc;
	/**
	 * aaLoc holds the active location client so the callback can unregister it. isFirstLoc makes
	 * only the first fix count, and because nothing here sets it back to true, later initLocal
	 * calls never reach their listener.
	 */
	boolean isFirstLoc = true;
	protected void initLocal(final LocalListener localListener){
		aaLoc = new AMapLoc(mContext, new AMapLoc.AACallback() {
			@Override
			public void exec(AMapLocation adds, double longitude, double latitude,
					String address) {
				if(isFirstLoc){
					isFirstLoc = false;
					Lg.error("高德定位成功:"+adds.getLatitude()+","+adds.getLongitude());
					if(localListener != null){
						// AMapLoc supplies longitude before latitude, while onSucess takes
						// latitude first, so the arguments are swapped on purpose.
						localListener.onSucess(latitude, longitude, address);
					}
					// Unregisters after the first fix, making each lookup one-shot.
					aaLoc.unRegLocation();
				}
			}
		});
	}
	
	
}
