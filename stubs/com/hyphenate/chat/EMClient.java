// Stand-in for the Hyphenate (EaseMob) SDK's com.hyphenate.chat.EMClient: logs a chat account in to the
// stand-in server's chat relay (ChatRelay), then polls it for the messages other users sent, which go to
// the EMMessageListeners; when the same account signs in elsewhere the relay answers 206 and the
// connection listeners get onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE). Callbacks and listeners
// run on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMClient {

    private static final String TAG = "EMClient";
    private static final long POLL_MS = 200;
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService calls = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "em-calls");
        t.setDaemon(true);
        return t;
    });
    private String currentUser;
    private String token;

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

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    private synchronized String token() {
        return token;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        calls.execute(() -> {
            int error = EMError.EM_NO_ERROR;
            String reason = "";
            String session = null;
            // A login while another session is open is not refused: the new token replaces the old
            // one and the old poller stops on its next round, while the SDK refuses it with
            // USER_ALREADY_LOGIN.
            if (user == null || user.isEmpty()) {
                error = EMError.INVALID_USER_NAME;
            } else if (password == null || password.isEmpty()) {
                error = EMError.INVALID_PASSWORD;
            } else {
                try {
                    JSONObject reply = ChatRelay.call("login", "username", user, "password", password);
                    error = reply.optInt("code", EMError.SERVER_NOT_REACHABLE);
                    reason = reply.optString("message", "");
                    session = error == EMError.EM_NO_ERROR ? reply.getJSONObject("result").getString("token") : null;
                } catch (Exception e) {
                    error = EMError.SERVER_NOT_REACHABLE;
                    reason = String.valueOf(e);
                }
            }
            if (session != null) {
                synchronized (this) {
                    currentUser = user;
                    token = session;
                }
                startPolling(session);
            }
            final int code = error;
            final String message = reason;
            final List<EMConnectionListener> listeners = listeners();
            // Posted to the main thread here, while the SDK calls login callbacks and connection
            // listeners on a thread of its own.
            mainHandler.post(() -> {
                if (code != EMError.EM_NO_ERROR) {
                    callback.onError(code, message);
                    return;
                }
                for (EMConnectionListener listener : listeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            });
        });
    }

    /**
     * Returns before the relay hears of the logout, which runs later on the calls thread, while
     * the SDK's synchronous logout waits for the server; unbindToken is ignored, where the SDK
     * uses it to unbind the push token.
     */
    public int logout(boolean unbindToken) {
        final String session;
        synchronized (this) {
            session = token;
            token = null;
            currentUser = null;
        }
        if (session != null) {
            calls.execute(() -> {
                try {
                    ChatRelay.call("logout", "token", session);
                } catch (Exception e) {
                    Log.w(TAG, "logout: " + e);
                }
            });
        }
        return EMError.EM_NO_ERROR;
    }

    /**
     * The callback hears success at once, even if the relay later fails the logout; the SDK
     * reports a failed logout through onError.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        mainHandler.post(callback::onSuccess);
    }

    /** Hands a sent message to the relay, in the order sent. */
    void relay(final EMMessage message) {
        final String session = token();
        if (session == null) {
            return;
        }
        calls.execute(() -> {
            try {
                // Only text bodies are relayed: any other body fails this cast and is only logged,
                // where the SDK also sends image, voice and file messages.
                JSONObject attributes = new JSONObject(message.attributes());
                JSONObject reply = ChatRelay.call("send", "token", session, "to", message.getTo(),
                        "text", ((EMTextMessageBody) message.getBody()).getMessage(),
                        "time", String.valueOf(message.getMsgTime()), "attributes", attributes.toString());
                if (reply.optInt("code", -1) != EMError.EM_NO_ERROR) {
                    Log.w(TAG, "send refused: " + reply.optString("message"));
                }
            } catch (Exception e) {
                Log.w(TAG, "send: " + e);
            }
        });
    }

    private void startPolling(final String session) {
        Thread poller = new Thread(() -> {
            while (session.equals(token())) {
                try {
                    JSONObject reply = ChatRelay.call("poll", "token", session);
                    int code = reply.optInt("code", -1);
                    if (code == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        signedInElsewhere(session);
                        return;
                    }
                    if (code == EMError.EM_NO_ERROR) {
                        received(reply.getJSONObject("result").getJSONArray("list"));
                    }
                } catch (Exception e) {
                    // A failed poll is only logged and retried, so listeners hear no
                    // onDisconnected when the server is lost; the SDK reports lost connections
                    // too.
                    Log.w(TAG, "poll: " + e);
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "em-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private void received(JSONArray list) throws Exception {
        List<EMMessage> messages = new ArrayList<EMMessage>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            EMMessage message = EMMessage.createTxtSendMessage(m.getString("text"), m.getString("to"));
            message.setFrom(m.getString("from"));
            message.setDirection(EMMessage.Direct.RECEIVE);
            message.setUnread(true);
            message.setMsgTime(m.getLong("time"));
            JSONObject attributes = m.optJSONObject("attributes");
            for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                message.setAttribute(key, attributes.getString(key));
            }
            messages.add(message);
        }
        if (!messages.isEmpty()) {
            chatManager.received(messages);
            // Listeners hear new messages on the main thread here, while the SDK calls
            // onMessageReceived on a worker thread.
            mainHandler.post(() -> chatManager.notifyReceived(messages));
        }
    }

    /** The relay refused this session because the account signed in elsewhere: this client is logged out. */
    private void signedInElsewhere(String session) {
        synchronized (this) {
            if (!session.equals(token)) {
                return;
            }
            token = null;
            currentUser = null;
        }
        for (final EMConnectionListener listener : listeners()) {
            mainHandler.post(() -> listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE));
        }
    }

    private synchronized List<EMConnectionListener> listeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }
}
