package com.mx.talbetia.sdk.rongyunim.ui.message;

import io.rong.imlib.model.MessageContent;

/**
 * A gift sent in a live room: type is the gift's id in the gift list (request GIFTLIST), content
 * the line shown in the chat ("为主播送了" + the gift's name), which a receiver that knows the
 * gift list rewrites with its own name for the gift.
 */
public class GiftMessage extends MessageContent {
	private final String type;
	/**
	 * Not final, so a receiver can replace the shown line with its own name for the gift. type
	 * stays as sent.
	 */
	private String content;

	public GiftMessage(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
