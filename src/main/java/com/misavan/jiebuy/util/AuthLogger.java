/*
 * Mirrors debug lines to logcat and to a static buffer that any thread can append to, read or
 * clear. All buffer access synchronizes on the buffer itself, so lines from different threads
 * never interleave, and a reader always gets a complete snapshot.
 */
package com.misavan.jiebuy.util;

import android.util.Log;

/**
 * Debug log: each line goes to Log.d and into an in-memory buffer that AuthLogActivity shows.
 * The WiFi authentication clears the buffer when it starts; the buffer keeps only the newest
 * MAX_CHARS characters.
 */
public class AuthLogger {

	private static final int MAX_CHARS = 32 * 1024;
	private static final StringBuilder logBuffer = new StringBuilder();

	public static void debug(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" instead of failing.
		String text = String.valueOf(msg);
		Log.d(String.valueOf(tag), text);
		synchronized (logBuffer) {
			logBuffer.append(tag).append(": ").append(text).append('\n');
			if (logBuffer.length() > MAX_CHARS) {
				// Text is trimmed from the front so the oldest goes first; the cut can fall in the
				// middle of a line.
				logBuffer.delete(0, logBuffer.length() - MAX_CHARS);
			}
		}
	}

	public static String getLogText() {
		synchronized (logBuffer) {
			return logBuffer.toString();
		}
	}

	public static void clearLogBuffer() {
		synchronized (logBuffer) {
			logBuffer.setLength(0);
		}
	}
}
