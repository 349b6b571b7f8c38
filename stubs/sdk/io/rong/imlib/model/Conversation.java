// Stand-in for the RongCloud IM SDK's Conversation (io.rong.imlib.model), which no registry serves.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		CHATROOM
	}
}
