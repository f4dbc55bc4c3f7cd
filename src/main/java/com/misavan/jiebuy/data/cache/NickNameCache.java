/*
 * Keeps one map from friend id to a stored string and mirrors each entry through UserPicStore.
 * putNickName writes to both places, and loadNickNames refills the map from the store for a list
 * of ids.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.prefs.UserPicStore;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NickNameCache implements Constants {
	/**
	 * Static, so every NickNameCache instance reads and writes this same map, and getNickNames
	 * returns the live map itself.
	 */
	private static Map<Long, String> nickNames = new HashMap<Long, String>();
	private UserPicStore friendPrefs = new UserPicStore();

	public Map<Long, String> getNickNames() {
		return nickNames;
	}

	public void putNickName(Context context, long friendId, String status) {
		nickNames.put(friendId, status);
		friendPrefs.setUserPic(context, friendId, status);
	}

	public void loadNickNames(Context context, List<Long> friendIds) {
		// A null or empty id list returns at once and leaves the map unchanged.
		if (friendIds == null || friendIds.size() <= 0) {
			return;
		}
		for (int i = 0; i < friendIds.size(); i++) {
			Long friendId = friendIds.get(i);
			String status = friendPrefs.getUserPic(context, friendId);
			// An id whose stored value is empty is skipped, so any entry already in the map for it
			// stays as it was.
			if (!CommonUtils.isEmpty(status)) {
				nickNames.put(friendId, status);
			}
		}
	}

}
