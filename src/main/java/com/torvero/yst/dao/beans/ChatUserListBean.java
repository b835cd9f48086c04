package com.torvero.yst.dao.beans;

/**
 * 点对点聊天用户(ChatUsersList表的一行): 客服人员的各项, 再加 qq、email、备注
 */
public class ChatUserListBean extends ServiceUserBean {
	public String qq;
	public String email;
	public String otherText;

	public ChatUserListBean(String opID, String openfireId, String name, String userPhoto, String tell,
			String position, String lastMsg, String lastMsgDate, String msgCnt, String online) {
		super(opID, openfireId, name, userPhoto, tell, position, lastMsg, lastMsgDate, msgCnt, online);
	}
}
