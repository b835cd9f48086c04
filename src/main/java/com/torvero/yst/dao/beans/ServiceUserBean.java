package com.torvero.yst.dao.beans;

/**
 * 客服人员(ServiceUsers表的一行)
 */
public class ServiceUserBean {
	public String opID;
	public String openfireId;
	public String name;
	public String userPhoto;
	public String tell;
	public String position;
	public String lastMsg;
	public String lastMsgDate;
	public String msgCnt;
	/** "1":在线 */
	public String online;

	public ServiceUserBean(String opID, String openfireId, String name, String userPhoto, String tell,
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

	@Override
	public String toString() {
		return openfireId + "," + name + "," + online;
	}
}
