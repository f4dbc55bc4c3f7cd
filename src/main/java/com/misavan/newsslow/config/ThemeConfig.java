/*
 * Keeps a theme enum, each value tied to an integer code, and one static current theme that stays
 * null until something assigns it.
 */
package com.misavan.newsslow.config;

public class ThemeConfig {
	public enum Theme {
		Light(1), Night(2), Unkown(3);
		public int code;

		Theme(int code) {
			this.code = code;
		}
	}

	public static Theme currentTheme;
}
