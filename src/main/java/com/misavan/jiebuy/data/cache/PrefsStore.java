/*
 * Persists per-friend values in the "friend_info" preferences file and the current user as Gson
 * JSON in "user_info". The user is also held in a static field that all instances share.
 * loadUserInfo or saveUserInfo sets that field, and getCurrentUser returns it. Until one of them
 * has run, getCurrentUser returns null.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.misavan.jiebuy.bl.vo.UserInfo;

public class PrefsStore {

	/**
	 * Static, so a user loaded or saved through one instance is seen by getCurrentUser on every
	 * other instance.
	 */
	private static UserInfo currentUser;

	// 保存好友的图像ID
	public void saveFaceIndex(Context context, long friendId, long faceIndex) {
		SharedPreferences sp = context.getSharedPreferences("friend_info", context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// The key is the prefix plus the friend id, so friend 42 is stored under "faceIndex_42".
		ed.putLong("faceIndex_" + friendId, faceIndex);
		// commit writes synchronously, so the value is on disk when this method returns.
		ed.commit();
	}

	public long getFaceIndex(Context context, long friendId) {
		SharedPreferences sp = context.getSharedPreferences("friend_info", context.MODE_PRIVATE);
		// Returns 0 when no face index was ever saved for this friend.
		return sp.getLong("faceIndex_" + friendId, 0);
	}

	public void saveNickName(Context context, long friendId, String nickName) {
		SharedPreferences sp = context.getSharedPreferences("friend_info", context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("nickName_" + friendId, nickName);
		ed.commit();
	}

	public String getNickName(Context context, long friendId) {
		SharedPreferences sp = context.getSharedPreferences("friend_info", context.MODE_PRIVATE);
		// Returns null when no nickname was saved for this friend, unlike getFaceIndex, which
		// falls back to 0.
		return sp.getString("nickName_" + friendId, null);
	}

	public UserInfo getCurrentUser() {
		return currentUser;
	}

	public void loadUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		// Replaces currentUser with whatever the stored JSON parses to. When nothing was saved,
		// the empty default string is parsed.
		currentUser = new Gson().fromJson(sp.getString("user", ""), UserInfo.class);
	}

	public void saveUserInfo(Context context, UserInfo userInfo) {
		// The in-memory user is set before the write, so getCurrentUser returns the new user even
		// if commit then fails.
		currentUser = userInfo;
		SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("user", new Gson().toJson(userInfo));
		ed.commit();
	}
}
