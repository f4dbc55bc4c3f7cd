// Stand-in for the Hyphenate SDK's com.hyphenate.chat.EMMessage: a chat message kept in memory.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.chat.adapter.message.EMAMessageBody;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    /**
     * The SDK's Type also has IMAGE, VIDEO, LOCATION, VOICE and FILE; here only these two exist.
     */
    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    private String from;
    private String to;
    private EMAMessageBody body;
    private ChatType chatType;
    private Direct direct = Direct.SEND;
    private long msgTime = System.currentTimeMillis();
    private final String msgId = java.util.UUID.randomUUID().toString();
    private boolean unread;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public EMMessage(EMAMessage message) {
        from = message.from();
        to = message.to();
        body = message.body();
        chatType = ChatType.values()[message.chatType()];
    }

    /** A text message from the logged-in user to a single chat partner. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMAMessage.createSendMessage(EMClient.getInstance().getCurrentUser(), to,
                new EMTextMessageBody(content), ChatType.Chat.ordinal()));
    }

    public Type getType() {
        // So any body that is not a text body, a null one too, reports CMD.
        return body instanceof EMTextMessageBody ? Type.TXT : Type.CMD;
    }

    public EMMessageBody getBody() {
        return (EMMessageBody) body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** Sets the receiver, as setTo does. */
    public void setReceipt(String to) {
        this.to = to;
    }

    /** The chat partner: the sender of a received message, the receiver of a sent one. */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Only the String form here; the SDK also has setAttribute for int, long, boolean and JSON
     * values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    Map<String, Object> attributes() {
        return attributes;
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public long getLongAttribute(String key, long defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
