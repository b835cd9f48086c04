/*
 * Base for services that run exec() on a background timer thread and listen for screen-off,
 * screen-on and user-present broadcasts while alive. onCreate starts a Timer whose first run comes
 * 10 seconds later and then repeats every CONST_SECOND seconds. A subclass must therefore set
 * CONST_SECOND before calling super.onCreate. onDestroy unregisters the receiver and cancels the
 * timer.
 */
package com.torvero.yst.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torvero.yst.broadcast.Yst_ScreenReceiver;
import com.torvero.yst.utils.Lg;

import java.util.Timer;
import java.util.TimerTask;

abstract public class Yst_BaseTimeService extends Service {
	
	protected final static boolean DEBUG = false;
	
	public static boolean hasRegSyscreen = false;
	
	Timer timer;

	/**
	 * Timer period in seconds, default 60, read only once when onCreate schedules the task.
	 */
	int CONST_SECOND = 60;
	
	private Yst_ScreenReceiver mScreenReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		
		if (timer == null) {
			debug("_______________ start service timer ____________________");
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 1000 * 10, CONST_SECOND * 1000);
		}
		
		regScreenReceive();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}
	
	
	
	private void regScreenReceive() {
		//动态注册屏幕广播
		debug("reg screen receive[代码注册屏幕事件]");
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenReceiver = new Yst_ScreenReceiver();
		registerReceiver(mScreenReceiver, filter);
	}
	
	private void unRegScreenReceive() {
		// Exceptions from unregistering are swallowed, so a failed unregister cannot stop
		// onDestroy from cancelling the timer.
		if(mScreenReceiver != null) {
			try {
				unregisterReceiver(mScreenReceiver);
				debug("unreg screen receive");
			} catch (Exception e) {}
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegScreenReceive();
		timer.cancel();
		timer = null;
		debug("_______________stop service timer ______________");
	}
	
	

	protected void debug(String msg) {
		// DEBUG is a false constant, so nothing is logged here unless it is changed.
		if(DEBUG) {
			Lg.debug(msg);
		}
		
	}

	
	protected void info(String msg) {
	}
	
	protected void error(String msg) {
	}

	/**
	 * The catch keeps the schedule alive, because an exception escaping a java.util.Timer task
	 * kills the timer thread and cancels all later runs.
	 */
	class RefreshTask extends TimerTask {		
		public void run() {
			try {
				exec();
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}
	

	public abstract void exec();

	
}
