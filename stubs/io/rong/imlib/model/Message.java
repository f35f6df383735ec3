// Stand-in for the RongCloud IM SDK (io.rong, not served by any registry): one received message.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
