// Stand-in for the RongCloud IM SDK's InformationNotificationMessage (io.rong.message), which no registry serves.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/** A notice shown in the conversation, such as someone entering a room. */
public class InformationNotificationMessage extends MessageContent {
	private final String message;

	private InformationNotificationMessage(String message) {
		this.message = message;
	}

	public static InformationNotificationMessage obtain(String message) {
		return new InformationNotificationMessage(message);
	}

	public String getMessage() {
		return message;
	}
}
