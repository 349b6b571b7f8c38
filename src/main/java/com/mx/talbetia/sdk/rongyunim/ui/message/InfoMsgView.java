/*
 * Shows a room notice as a single line taken from the InformationNotificationMessage's message. It
 * has no sender label, and setContent expects only that message class.
 */
package com.mx.talbetia.sdk.rongyunim.ui.message;

import android.content.Context;
import android.widget.TextView;

import com.mx.obdevel.R;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

/** A notice of the room, such as someone coming in. */
public class InfoMsgView extends BaseMsgView {
	private final TextView info;

	public InfoMsgView(Context context) {
		super(context);
		inflate(context, R.layout.msg_info_view, this);
		info = (TextView) findViewById(R.id.msg_content);
	}

	@Override
	public void setContent(MessageContent message) {
		info.setText(((InformationNotificationMessage) message).getMessage());
	}
}
