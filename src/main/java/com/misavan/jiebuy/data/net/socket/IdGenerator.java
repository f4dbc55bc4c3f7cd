package com.misavan.jiebuy.data.net.socket;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Row ids for the local chat tables, and the encoding of chat text inside the JSON the HTTP chat
 * API carries (URL encoding in UTF-8, so any text survives the trip).
 */
public final class IdGenerator {

	private static long lastId;

	private IdGenerator() {
	}

	/** A new id, unique in this process and growing with the clock (ms * 1000 + counter). */
	public static synchronized long nextId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis() * 1000);
		return lastId;
	}

	/** Encodes chat text for sending. */
	public static String generate(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** Decodes received chat text; text that is not encoded comes back unchanged. */
	public static String decodeMessage(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}
}
