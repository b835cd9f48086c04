package com.torvero.oneshow.config;

import com.torvero.oneshow.bean.MessageNotiNum;

/**
 * 全局常量：屏幕尺寸（TabMainActivity 启动时写入）、最近一次取到的消息数量
 */
public class Constants {
	/** 屏幕宽度(px) */
	public static int SCREEN_WIDTH;
	/** 屏幕高度(px) */
	public static int SCREEN_HEIGHT;
	/** 最近一次 getNotifyNum 取到的未读数量，未取到时为 null */
	public static MessageNotiNum notiNum;
}
