// Stand-in for the Hyphenate SDK's chat manager (EMClient.chatManager()): the conversations of each chat
// account kept in memory (the SDK's local store); a sent message is stored and handed to the relay, a
// received one is stored unread before the message listeners hear of it.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    /**
     * Kept in memory only, so every conversation is lost when the process ends, while the SDK
     * keeps them in its local database across restarts.
     */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversations of one account. */
    private Map<String, EMConversation> conversations(String owner) {
        Map<String, EMConversation> map = store.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            store.put(owner, map);
        }
        return map;
    }

    private Map<String, EMConversation> mine() {
        return conversations(EMClient.getInstance().getCurrentUser());
    }

    /** Readies the stored conversations of the logged-in account. */
    public synchronized void loadAllConversations() {
        // Only makes the account's empty map when it is absent; nothing is read back from storage.
        mine();
    }

    private void save(Map<String, EMConversation> conversations, EMMessage message) {
        String id = message.getUserName();
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        conversation.appendMessage(message);
    }

    /** Stores a message in its conversation without sending it. */
    public synchronized void saveMessage(EMMessage message) {
        save(mine(), message);
    }

    /** Sends a message from this user: it is stored in the conversation with its receiver and relayed. */
    public void sendMessage(EMMessage message) {
        // No send status is reported to the message: a relay failure is only logged, while the SDK
        // reports success or failure through the message's status callback.
        message.setDirection(EMMessage.Direct.SEND);
        message.setUnread(false);
        saveMessage(message);
        EMClient.getInstance().relay(message);
    }

    /** Stores received messages, unread, with the account they were sent to. */
    synchronized void received(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            save(conversations(message.getTo()), message);
        }
    }

    void notifyReceived(List<EMMessage> messages) {
        List<EMMessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<EMMessageListener>(listeners);
        }
        for (EMMessageListener listener : copy) {
            listener.onMessageReceived(messages);
        }
    }

    /** The conversation with a chat partner, or null when none exists. */
    public synchronized EMConversation getConversation(String id) {
        return mine().get(id);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(mine());
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : mine().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
