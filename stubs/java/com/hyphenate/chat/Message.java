/* Stand-in of the chat SDK: a received message. */
package com.hyphenate.chat;

public class Message {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    private final String messageId;
    private final long messageTime;
    private final Type type;
    private final Object body;

    public Message(String messageId, long messageTime, Type type, Object body) {
        this.messageId = messageId;
        this.messageTime = messageTime;
        this.type = type;
        this.body = body;
    }

    public String messageId() {
        return messageId;
    }

    public long messageTime() {
        return messageTime;
    }

    public Type getType() {
        return type;
    }

    public Object body() {
        return body;
    }
}
