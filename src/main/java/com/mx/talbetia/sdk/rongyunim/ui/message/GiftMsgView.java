/*
 * Shows one gift message as a row: the sender label built by TextMsgView.senderName, then the
 * gift's content text. setContent casts to GiftMessage, so it only takes messages typed as gifts.
 */
package com.mx.talbetia.sdk.rongyunim.ui.message;

import android.content.Context;
import android.widget.TextView;

import com.mx.obdevel.R;

import io.rong.imlib.model.MessageContent;

/** A gift line: the sender's name, then the gift text. */
public class GiftMsgView extends BaseMsgView {
	private final TextView username;
	private final TextView content;

	public GiftMsgView(Context context) {
		super(context);
		inflate(context, R.layout.msg_gift_view, this);
		username = (TextView) findViewById(R.id.username);
		content = (TextView) findViewById(R.id.msg_content);
	}

	@Override
	public void setContent(MessageContent message) {
		username.setText(TextMsgView.senderName(message));
		content.setText(((GiftMessage) message).getContent());
	}
}
