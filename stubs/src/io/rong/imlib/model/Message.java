/* Stand-in for a RongCloud message: where it goes and what it holds. */
package io.rong.imlib.model;

/**
 * Unlike RongCloud's Message, this holds no ids or send times.
 */
public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String targetId, MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }
}
