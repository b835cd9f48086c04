package com.torvero.yst.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器: 每 second 秒在后台线程执行一次 exec(), 第一次在 start() 后 second 秒.
 */
public abstract class TimeUtil {

	private int mSecond;
	private Timer mTimer;

	public TimeUtil(int second) {
		this.mSecond = second;
	}

	public abstract void exec();

	public synchronized void start() {
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					exec();
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}, mSecond * 1000L, mSecond * 1000L);
	}
}
