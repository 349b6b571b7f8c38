// Stand-in for the RongCloud IM SDK's Message (io.rong.imlib.model), which no registry serves.
package io.rong.imlib.model;

/** One message of a conversation: where it goes and its body. */
public class Message {
	private String targetId;
	private Conversation.ConversationType conversationType;
	private MessageContent content;
	private String senderUserId;

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.content = content;
		return m;
	}

	public String getTargetId() {
		return targetId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public MessageContent getContent() {
		return content;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}
}
