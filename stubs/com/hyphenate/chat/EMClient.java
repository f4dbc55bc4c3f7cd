// Stand-in for the Hyphenate (EaseMob) SDK's com.hyphenate.chat.EMClient: a local client with no chat
// server. A user name is bound to the password of its first login; callbacks arrive on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        final int error;
        synchronized (this) {
            if (user == null || user.isEmpty()) {
                error = EMError.INVALID_USER_NAME;
            } else if (password == null || password.isEmpty()) {
                error = EMError.INVALID_PASSWORD;
            } else if (accounts.containsKey(user) && !accounts.get(user).equals(password)) {
                error = EMError.USER_AUTHENTICATION_FAILED;
            } else {
                accounts.put(user, password);
                currentUser = user;
                error = EMError.EM_NO_ERROR;
            }
        }
        final List<EMConnectionListener> listeners = listeners();
        mainHandler.post(new Runnable() {
            public void run() {
                if (error != EMError.EM_NO_ERROR) {
                    callback.onError(error, "login failed for " + user);
                    return;
                }
                for (EMConnectionListener listener : listeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        });
    }

    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return EMError.EM_NO_ERROR;
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * What the chat server does when the user signs in on another device: this client is logged out
     * and its connection listeners get onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE).
     */
    public void loginFromAnotherDevice(String user) {
        synchronized (this) {
            if (currentUser == null || !currentUser.equals(user)) {
                return;
            }
            currentUser = null;
        }
        for (final EMConnectionListener listener : listeners()) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
                }
            });
        }
    }

    private synchronized List<EMConnectionListener> listeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }
}
