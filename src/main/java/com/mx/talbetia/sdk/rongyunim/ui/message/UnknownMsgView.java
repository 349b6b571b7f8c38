package com.mx.talbetia.sdk.rongyunim.ui.message;

import android.content.Context;
import android.widget.TextView;

import com.mx.obdevel.R;

import io.rong.imlib.model.MessageContent;

/** A message of a kind this app does not show: the sender's name and a fixed notice. */
public class UnknownMsgView extends BaseMsgView {
	private final TextView username;

	public UnknownMsgView(Context context) {
		super(context);
		inflate(context, R.layout.msg_unknown_view, this);
		username = (TextView) findViewById(R.id.username);
	}

	@Override
	public void setContent(MessageContent message) {
		// The fixed notice is in the layout, so only the name changes when the row is reused.
		username.setText(TextMsgView.senderName(message));
	}
}
