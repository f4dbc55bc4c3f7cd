/*
 * Turns chat user names back into numeric user ids.
 */
package com.misavan.jiebuy.ui.easeui;

/**
 * Chat user names are "em_x9_" followed by the numeric user id (see the intents that open
 * OfficialChatActivity).
 */
public final class ChatIdUtils {
	public static final String PREFIX = "em_x9_";

	private ChatIdUtils() {
	}

	/**
	 * The user id in a chat user name, or 0 when the name is null or holds no number.
	 */
	public static long parseChatId(String chatName) {
		if (chatName == null) {
			return 0;
		}
		// E.g. "em_x9_42" and "42" both give 42, while "em_x9_abc" falls into the catch and gives
		// 0.
		String digits = chatName.startsWith(PREFIX) ? chatName.substring(PREFIX.length()) : chatName;
		try {
			return Long.parseLong(digits.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
