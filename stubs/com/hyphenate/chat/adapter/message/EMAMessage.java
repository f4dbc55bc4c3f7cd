// Stand-in for the Hyphenate SDK's internal message record (com.hyphenate.chat.adapter.message.EMAMessage),
// which com.hyphenate.chat.EMMessage wraps.
package com.hyphenate.chat.adapter.message;

public class EMAMessage {

    private final String from;
    private final String to;
    private final EMAMessageBody body;
    private final int chatType;

    private EMAMessage(String from, String to, EMAMessageBody body, int chatType) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.chatType = chatType;
    }

    /** chatType is the ordinal of EMMessage.ChatType. */
    public static EMAMessage createSendMessage(String from, String to, EMAMessageBody body, int chatType) {
        return new EMAMessage(from, to, body, chatType);
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public EMAMessageBody body() {
        return body;
    }

    public int chatType() {
        return chatType;
    }
}
