/*
 * Turns an incoming chat message into a notification request. It resolves a display name for the
 * sender, builds a one-line summary and hands both to the single callback set through
 * setNotiListener. All state is static and shared process-wide: the callback, the suppression
 * flags and the lazily built DAOs. Nothing is sent until a callback is set.
 */
package com.torvero.yst.listener;

import android.content.Context;

import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.xmpp.ChatProtocol;

public class NotiListener {

	private static ServiceUsersDao dao_servers = null;
	private static ChatUserListDao dao_chatuserlist = null;

	// 聊天状态
	public static String mChatNotiID = null;
	static INotiCallback mNotiCallback;
	/**
	 * Once any call passes isViewNoti true, this stays true; from then on only calls that also
	 * pass true reach the callback.
	 */
	public static boolean mViewNoti = false;
	/**
	 * 通知栏
	 * 
	 * @param context
	 * @param formName
	 * @param msg
	 * @param isViewNoti 是否弹出通知栏
	 */
	public static void showNotification(Context context, String formName,
			String msg, boolean isViewNoti) {
		if (mNotiCallback != null) {

			if(isViewNoti)
				mViewNoti = true;
				
			// Name lookup runs before the checks below, so the DAOs are created even for messages
			// that end up suppressed.
			String sendUserName = getSendUserName(context, formName);

			if (ChatProtocol.isHideProtocol(msg)) { // 控制信号
				return;
			}
			// A non-empty mChatNotiID suppresses every notification, whatever isViewNoti says.
			if (mChatNotiID != null && mChatNotiID.length() > 0) {
				return;
			}
			if (mViewNoti) {
				if(isViewNoti)
				mNotiCallback.noti(formName, sendUserName,
						getFormatMsg(context, sendUserName, msg));
			} else {
				mNotiCallback.noti(formName, sendUserName,
						getFormatMsg(context, sendUserName, msg));
			}
			
		}

	}

	private static String getSendUserName(Context context, String formName) {
		// The DAOs are built once with the context of the first call and reused afterwards.
		if (dao_servers == null) {
			dao_servers = new ServiceUsersDao(context);
		}
		if (dao_chatuserlist == null) {
			dao_chatuserlist = new ChatUserListDao(context);
		}
		// search user
		ServiceUserBean user = dao_servers.getUserBean(formName);
		// Service users take precedence over the chat list. A service user with no name shows the
		// fixed label "客服", while a chat user with no name, or an id found in neither table, keeps
		// the raw id.
		if (user != null) {
			String name = user.name;
			if (name == null || name.length() == 0) {
				name = "客服";
			}
			formName = name;
		} else {
			ChatUserListBean user2 = dao_chatuserlist
					.getUserBean(formName);
			if (user2 != null) {
				String name = user2.name;
				if (name == null || name.length() == 0) {
					name = formName;
				}
				formName = name;
			}

		}

		return formName;
	}

	public static void setNotiListener(INotiCallback callback) {
		mNotiCallback = callback;
	}

	public static void clearNotification(Context context) {
		if (mNotiCallback != null)
			mNotiCallback.clear();
	}

	private static String getFormatMsg(Context context, String formName,
			String msgBody) {
		String msg;
		// Checks run in order and the first match wins. For example, "hi" gives "<name> 发来消息:hi",
		// and any remaining body containing both '[' and ']' is summarised as a sticker. A
		// chat-protocol body yields an empty string that is still passed to the callback.
		if (ChatProtocol.isImgFile(msgBody)) {
			msg = formName + " 发来图片";
		} else if (ChatProtocol.isAudioFile(msgBody)) {
			msg = formName + " 发来语音";
		} else if (ChatProtocol.isVideoFile(msgBody)) {
			msg = formName + " 发来视频";
		} else if (ChatProtocol.isMapPos(msgBody)) {
			msg = formName + " 发来位置";
		} else if (msgBody != null && msgBody.indexOf("[") != -1
				&& msgBody.indexOf("]") != -1) {
			msg = formName + " 发来表情";
		} else if (ChatProtocol.isChatPro(msgBody)) {
			msg = "";
		} else {
			msg = formName + " 发来消息:" + msgBody;
		}
		return msg;
	}

	/**
	 * 消息通知接口
	 * 
	 */
	public interface INotiCallback {
		void noti(String formId, String formName, String msg);

		void clear();
	}
}
