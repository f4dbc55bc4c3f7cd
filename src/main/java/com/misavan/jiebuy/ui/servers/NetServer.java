/*
 * Runs a timer for as long as the service lives. The timer asks WifiAuthenticator to schedule
 * authentication every 60 seconds, with the first run after one minute; onCreate starts it and
 * onDestroy cancels it.
 */
package com.misavan.jiebuy.ui.servers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.misavan.xjwifi.auth.WifiAuthenticator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi 网络同属程序
 * 
 * 
 */
public class NetServer extends Service {

	private WifiAuthenticator netHelper = new WifiAuthenticator();
	private Timer timer;

	private void startTimer() {
		// A timer is created only once, so a second call does not add another schedule.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new NetCheckTask(), 60 * 1000, 60 * 1000);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		startTimer();
		
	}
	
	public void onDestroy() {
		stopTimer();
	}
	private class NetCheckTask extends TimerTask{
		@Override
		public void run() {
			netHelper.scheduleAuth(getApplicationContext(),false);
		}
	}
}
