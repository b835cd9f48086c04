package com.torvero.ichat.msg_rec_send;

import com.torvero.yst.xmpp.ChatProtocol;

/**
 * 私信消息体格式：与客服模块的 ChatProtocol 相同（图片、语音的 json 消息体及其解析）
 */
public class IChatProtol extends ChatProtocol {
	/** 图片：文件地址 */
	public static final String CHAT_PRO_IMAGE_0 = CHAT_PRO_IMAGE;
	/** 语音：文件地址、时长(秒) */
	public static final String CHAT_PRO_AUDIO_0 = CHAT_PRO_AUDIO;
}
