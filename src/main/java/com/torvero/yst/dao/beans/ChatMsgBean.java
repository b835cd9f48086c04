package com.torvero.yst.dao.beans;

/**
 * 一条聊天消息(ChatMsgList表的一行)
 */
public class ChatMsgBean {
	public int _id;
	public String msgId;
	public String sendUser;
	public String recUser;
	public String message;
	/** 1:发送 2:接收 */
	public int type;
	/** 1:发送成功 0:失败 */
	public int sendOK;
	/** 与上一条消息相差的秒数 */
	public int diffTime;
	/** 普通消息为0，图片为1，语音为2，位置为3，视频为4 */
	public int imgSoundType;
	public int soundTime;
	public String modifyDate;
	/** 正在上传/下载 */
	public int isDoing;
	/** 上传进度(%) */
	public int doPercent;
	public int sumTime;
	/** 1:商品消息 */
	public int isGoods;

	public ChatMsgBean(int _id, String msgId, String sendUser, String recUser, String message, int type, int sendOK,
			int diffTime, int imgSoundType, int soundTime, String modifyDate, int isDoing, int sumTime, int isGoods) {
		this._id = _id;
		this.msgId = msgId;
		this.sendUser = sendUser;
		this.recUser = recUser;
		this.message = message;
		this.type = type;
		this.sendOK = sendOK;
		this.diffTime = diffTime;
		this.imgSoundType = imgSoundType;
		this.soundTime = soundTime;
		this.modifyDate = modifyDate;
		this.isDoing = isDoing;
		this.sumTime = sumTime;
		this.isGoods = isGoods;
	}
}
