// Stand-in for the Hyphenate SDK's chat manager (EMClient.chatManager()): conversations kept in memory,
// one set per logged-in user; no chat server is reached.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    private Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    EMChatManager() {
        store.put(null, conversations);
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Switches to the conversations kept for the logged-in user. */
    public synchronized void loadAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        conversations = store.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            store.put(user, conversations);
        }
    }

    /** Stores a message in its conversation without sending it. */
    public synchronized void saveMessage(EMMessage message) {
        String id = message.getUserName();
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        conversation.appendMessage(message);
    }

    /** Sends a message from this user: it is stored in the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        message.setDirection(EMMessage.Direct.SEND);
        message.setUnread(false);
        saveMessage(message);
    }

    /** The conversation with a chat partner, or null when none exists. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
