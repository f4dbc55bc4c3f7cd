/*
 * Hashes with the platform's MessageDigest and turns each digest byte into two characters by table
 * lookup. Both checked exceptions become IllegalStateException, since every Java platform must
 * provide MD5 and UTF-8.
 */
package com.misavan.jiebuy.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 upper-case hex digits. Password fields go to the server
 * upper-cased, so bindPhone (which does not convert) matches login and regist. Callers that need
 * lower case call toLowerCase. A null input gives null.
 */
public class Md5Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String md5(String text) {
		if (text == null)
			return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift keeps the index in 0 to 15 for negative bytes too: byte
				// 0xA7 (-89) shifts to -6, and & 0x0f gives 10, so the pair is "A7".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
