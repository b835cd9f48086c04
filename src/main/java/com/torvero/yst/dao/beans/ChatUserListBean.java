package com.torvero.yst.dao.beans;

/**
 * 点对点聊天用户(ChatUsersList表的一行)
 */
public class ChatUserListBean {
	public String opID;
	public String openfireId;
	public String name;
	public String userPhoto;
	public String tell;
	public String position;
	public String lastMsg;
	public String lastMsgDate;
	public String msgCnt;
	public String online;
	public String qq;
	public String email;
	public String otherText;

	public ChatUserListBean(String opID, String openfireId, String name, String userPhoto, String tell,
			String position, String lastMsg, String lastMsgDate, String msgCnt, String online) {
		this.opID = opID;
		this.openfireId = openfireId;
		this.name = name;
		this.userPhoto = userPhoto;
		this.tell = tell;
		this.position = position;
		this.lastMsg = lastMsg;
		this.lastMsgDate = lastMsgDate;
		this.msgCnt = msgCnt;
		this.online = online;
	}
}
