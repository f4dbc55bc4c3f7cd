/*
 * Gives services the signed-in user's id by reading DataManager's current user on every call.
 * Instances only hold a context and keep no user of their own.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;

import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;

/**
 * The signed-in user as the services ask for it: a thin view of DataManager's current user.
 * getId() needs a signed-in user.
 */
public class Session {

	private final Context context;

	private Session(Context context) {
		this.context = context;
	}

	public static Session getInstance(Context context) {
		// A new instance on each call; nothing is cached, so getId always follows the currently
		// saved user.
		return new Session(context);
	}

	public static UserInfo getCurrentUser(Context context) {
		return new DataManager().loadCurrentUser(context);
	}

	public long getId() {
		return getCurrentUser(context).getId();
	}
}
