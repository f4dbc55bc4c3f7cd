/*
 * Maps telephony call states onto the shared SocketConfig.enabled flag. An idle line turns the
 * data connection on, while ringing or an answered call turns it off; any other state leaves the
 * flag as it was.
 */
package com.misavan.jiebuy.ui.servers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.misavan.jiebuy.data.net.socket.SocketConfig;

/**
 * 电话状态
 */
public class CallStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:// 无状态
			// 无状态 让数据连接开始
			SocketConfig.enabled = true;

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态
			// 数据连接停止
			SocketConfig.enabled = false;
			break;
		case TelephonyManager.CALL_STATE_RINGING:// 响铃
			// 数据连接停止
			SocketConfig.enabled = false;
			break;

		default:
			break;
		}
	}

}
