/*
 * Holds default values that implementing classes use unqualified. Every string constant below is
 * the same null placeholder under another name, and the zero-length array is the only non-null
 * default, so a caller looping over an absent array sees no elements instead of null.
 */
package com.misavan.jiebuy.api;

/**
 * Shared defaults, reached unqualified by the classes that implement this interface.
 */
public interface Constants {

	/**
	 * Fallback of the parsers and prefs for an absent string, and the "not set" marker that callers
	 * compare by reference; it is null.
	 */
	String placeholderString = null;

	/** Fallback of optStringArray for an absent array. */
	String[] placeholderStrings = new String[0];

	// The same placeholder under the names some callers use.
	String PLACEHOLDER_STRING = placeholderString;
	String EMPTY = placeholderString;
	String EMPTY_PHOTO_IDS = placeholderString;
	String DEFAULT_VALUE = placeholderString;
	String DEFAULT_TYPE = placeholderString;
	String DEFAULT_PREV_WAVE_CODE = placeholderString;
	String defaultHardEquiId = placeholderString;
}
