/*
 * Caches one picture string per user under "pic" plus the id in "user_info_pic"; for example, user
 * 7 uses "pic7". A user with no saved picture yields placeholderString.
 */
package com.misavan.jiebuy.data.prefs;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.misavan.jiebuy.api.Constants;

public class UserPicStore implements Constants {

	public void setUserPic(Context context, long userId, String pic) {
		Editor editor = context.getSharedPreferences("user_info_pic", 0).edit();
		editor.putString("pic" + userId, pic);
		editor.commit();
	}


	public String getUserPic(Context context, long userId) {
		return context.getSharedPreferences("user_info_pic", 0).getString("pic" + userId,
				placeholderString);
	}
}
