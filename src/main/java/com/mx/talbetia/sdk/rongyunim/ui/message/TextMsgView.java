package com.mx.talbetia.sdk.rongyunim.ui.message;

import android.content.Context;
import android.widget.TextView;

import com.mx.obdevel.R;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** A chat line: the sender's name, then what they wrote. */
public class TextMsgView extends BaseMsgView {
	private final TextView username;
	private final TextView content;

	public TextMsgView(Context context) {
		super(context);
		inflate(context, R.layout.msg_text_view, this);
		username = (TextView) findViewById(R.id.username);
		content = (TextView) findViewById(R.id.msg_content);
	}

	@Override
	public void setContent(MessageContent message) {
		username.setText(senderName(message));
		// The adapter routes only TextMessage contents here, so the cast holds.
		content.setText(((TextMessage) message).getContent());
	}

	/** The sender's name followed by a colon, or nothing when the message carries no sender. */
	static String senderName(MessageContent message) {
		// Returns an empty string rather than null, so a reused row loses its old name. For
		// example, "Ann" gives "Ann：" with a full-width colon.
		if (message.getUserInfo() == null || message.getUserInfo().getName() == null) {
			return "";
		}
		return message.getUserInfo().getName() + "：";
	}
}
