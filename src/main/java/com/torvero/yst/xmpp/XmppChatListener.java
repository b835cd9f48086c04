package com.torvero.yst.xmpp;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Opens one chat with a single peer on the shared connection. It passes the sender and body of
 * each incoming message to the callback.
 */
public class XmppChatListener implements  ChatManagerListener {
	Context  context ;
	 // 创建一个MessageListener对象
    private MessageListenerEx msgListener = new MessageListenerEx();
    private ChatManager chatmanager;
    private XMPPConnection mConnection;
	public XmppChatListener(Context context,String buddyJID,IChatIntf callback) throws XMPPException {
		this.context = context ;
		this.callback = callback ;
		try {
			// Failures here are only logged, which leaves chatmanager or newChat null. Later calls
			// check for null and log instead of throwing.
			mConnection  = XmppConnUtils.getInstance(context).getConnectObj();
			chatmanager = mConnection.getChatManager();
			String user = buddyJID;
			// A bare name gets the service name appended: "user1" on service "chat" becomes
			// "user1@chat".
			if(user.indexOf("@")==-1)
			{
                user = user + "@" + mConnection.getServiceName();
    			debug(user);
			}
			
			// No listener is passed here; msgListener is attached to this chat in RegListener.
			newChat = chatmanager.createChat(user, null);//根据用户名称获取Chat对象
		} catch (Exception e) {
			error(e);
		}

	}
	
    Chat newChat;
	 public void RegListener()
	 {
		 if(chatmanager!=null)
		 {
			 // From now on, every chat this manager creates gets msgListener attached in
			 // chatCreated, including chats started by peers.
			 chatmanager.addChatListener(this);//注册chatListener,使本对象作为事件监听者
			 if(newChat!=null)
			 {
				 newChat.addMessageListener(msgListener);
			 }
			 debug("__is listener chat........");
		 }else
		 {
			 error("chatmanager is null!");
		 }	
	 }
	 
	 public void UnRegListener()
	 {
		 // The chat listener is removed whenever chatmanager exists, and msgListener is detached
		 // from every chat it was attached to.
		 if(chatmanager!=null)
		 {
			 chatmanager.removeChatListener(this);//取消注册chatListener
		 }
		 for(Chat chat : chats)
		 {
			 chat.removeMessageListener(msgListener);
		 }
		 chats.clear();
		 if(newChat!=null)
		 {
			 newChat.removeMessageListener(msgListener);// 移除该对象的消息侦听
		 }else
		 {
			 error("newChat is null!");
		 }
	 }
	 
	 public void sendMsg(String msg) throws XMPPException {

		 if (newChat != null){
			 newChat.sendMessage(msg);
			 debug("  say:" + msg);
		 }else{
			 error("newChat is null!");
		 }
	 }
	 
	 public void sendMsg(String msg,String msgId,String fromId) throws Exception {
	        if(newChat != null)
	        {
	        	Message message = new Message();
	        	// The caller's msgId becomes the packet ID. fromId travels in the subject and is
	        	// left out when null or empty.
	        	message.setPacketID(msgId);
	            if(fromId!=null && fromId.length()>0)
	            {
	            	message.setSubject(fromId);
	            }
	            message.setBody(msg);
	            newChat.sendMessage(message);
	            debug("  say:" + msg);
	        }else
			 {
				 error("newChat is null!");
			 }

	 }
	 
	 
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chats.add(chat);
		chat.addMessageListener(msgListener);
	}

	private final List<Chat> chats = new CopyOnWriteArrayList<Chat>();
	
	
	IChatIntf callback;
	private class MessageListenerEx implements MessageListener {
	
	public void processMessage(Chat chat, Message message) {
		
		 String from = message.getFrom();
		 String body = message.getBody();
		 String result = "";
		 result += from + ":" + body;
		 debug("  rec data:" + result);
		 
		 if(callback!=null)
		 {
			 callback.exec(message.getFrom(),message.getBody());
		 }else
		 {
			 error("forget set callback");
		 }			
		
	 }
  }
	
	protected void debug(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.debug(string);
        }
    }
	
	protected void info(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.info(string);
        }
    }
	
	
	protected void error(String string)
    {
	    if(Const.debug_xmpp)
	    {
	        Lg.error(string);
	    }
	    
    }
	
	protected void error(Exception e)
    {
	    if(Const.debug_xmpp)
	    {
	        Lg.error(e);
	    }
    }

	public interface IChatIntf
	{
		public void exec(String from,String data);
	}
}
