/*
 * A singleton that holds the shared EaseUI setup flag and an in-memory map of chat users. Every
 * method is synchronized on the one instance, so the map and the flag are read and changed under
 * the same lock from any thread.
 */
package com.misavan.jiebuy.ui.easeui;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.misavan.jiebuy.JApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of EaseUI: gives out the EaseUI controller, set up with the application context on
 * first use so that its notifier can post, and keeps the chat users met so far (nickname and avatar)
 * by chat user name.
 */
public class EaseUserManager {
	private static final EaseUserManager INSTANCE = new EaseUserManager();

	private final Map<String, EaseUser> users = new HashMap<String, EaseUser>();
	private boolean easeUIReady;

	private EaseUserManager() {
	}

	public static EaseUserManager getInstance() {
		return INSTANCE;
	}

	public synchronized EaseUI getEaseUI() {
		// EaseUI's own instance is returned either way; if the application instance is not there
		// yet, init is skipped and tried again on the next call.
		EaseUI easeUI = EaseUI.getInstance();
		// init replaces the notifier, so it runs once, before a provider is set on it.
		if (!easeUIReady && JApplication.getInstance() != null) {
			easeUI.init(JApplication.getInstance());
			easeUIReady = true;
		}
		return easeUI;
	}

	/** The logged-in user's profile, kept like any other user's. */
	public synchronized void setCurrentUser(EaseUser user) {
		cacheUser(user);
	}

	public synchronized void cacheUser(EaseUser user) {
		// Users with no user name are dropped, and a user with a name already kept replaces the
		// earlier entry.
		if (user != null && user.getUsername() != null) {
			users.put(user.getUsername(), user);
		}
	}

	/** The user kept under a chat user name, or null. */
	public synchronized EaseUser getUser(String username) {
		return users.get(username);
	}
}
