/*
 * Stores and reads a single long under "line70" in the "local_msg" file, the same file AppPrefs
 * uses for its message toggles; the value reads back as 0 until it is set.
 */
package com.misavan.jiebuy.data.prefs;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.misavan.jiebuy.api.Constants;

public class LineStore implements Constants {

	public long getLine(Context context) {
		return context.getSharedPreferences("local_msg", 0).getLong("line70", 0L);
	}

	public void setLine(Context context, long line) {
		Editor editor = context.getSharedPreferences("local_msg", 0).edit();
		editor.putLong("line70", line);
		editor.commit();
	}
}
