/*
 * Shared settings for the socket layer: mutable static index counters, the NotifyType values used
 * for notifications (MessageNotifier uses ACCOST), the enabled switch
 * NetworkConnectChangedReceiver checks before opening its screen, and a type test.
 */
package com.misavan.jiebuy.data.net.socket;

/**
 * socket常量定义
 */
public class SocketConfig {

	public static class SocketCodes {


		public static int activityTypeIndex = 0;

		public static int activitySexIndex = 0;

		public static int activityCostIndex = 0;

		public static int chatSexIndex = 0;

		public static int typeE = 0;
		
		public static int typeF = 0;

	}

	/**
	 * 消息通知类型
	 *
	 */
	public static enum NotifyType {
		NEARLY, //附近消息
		GROUP,//群消息
		SYS_MESSAGE,
		STRANGE, //陌生人消息
		ACCOST, //招呼消息
		NETWORK_PHONE,
		VIDEO_WARN,
		CARE_FRIEND
	}

	public static boolean enabled = true;

	public static class MessageTypes {


		/**
		 * Returns true for 6, 7, 22 and 24 through 30; 23, for example, returns false.
		 */
		public static final boolean isSpecialType(short type) {
			return type == 6 || type == 7 || type == 22 || type == 24
					|| type == 25 || type == 27 || type == 29 || type == 28
					|| type == 26 || type == 30;
		}
	}

}
