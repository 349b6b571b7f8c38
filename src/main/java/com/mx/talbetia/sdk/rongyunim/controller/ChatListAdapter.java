/*
 * Keeps received message contents in arrival order and serves them to a ListView, choosing one of
 * four row view classes from each message's class. addMessage appends and drops the oldest entry
 * once the cap is passed. getItemViewType and newView share the TYPE_ constants, so a row recycled
 * from a type's pool fits the message at that position.
 */
package com.mx.talbetia.sdk.rongyunim.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.talbetia.sdk.rongyunim.ui.message.BaseMsgView;
import com.mx.talbetia.sdk.rongyunim.ui.message.GiftMessage;
import com.mx.talbetia.sdk.rongyunim.ui.message.GiftMsgView;
import com.mx.talbetia.sdk.rongyunim.ui.message.InfoMsgView;
import com.mx.talbetia.sdk.rongyunim.ui.message.TextMsgView;
import com.mx.talbetia.sdk.rongyunim.ui.message.UnknownMsgView;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a live room's chat, oldest first, each in the view of its kind: text, gift,
 * notice, or a placeholder for kinds the app does not show. Keeps the last {@link #MAX_MESSAGES}
 * messages. The caller calls notifyDataSetChanged() after addMessage.
 */
public class ChatListAdapter extends BaseAdapter {
	public static final int MAX_MESSAGES = 200;
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_GIFT = 1;
	private static final int TYPE_INFO = 2;
	private static final int TYPE_UNKNOWN = 3;

	private final List<MessageContent> messages = new ArrayList<MessageContent>();

	public void addMessage(MessageContent message) {
		if (message == null) {
			return;
		}
		messages.add(message);
		// Each add grows the list by one, so removing the head once keeps the size at 200 or
		// below; the 201st message evicts the first, and every position moves down by one.
		if (messages.size() > MAX_MESSAGES) {
			messages.remove(0);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public MessageContent getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ values, since the list keeps one recycle pool per type
		// and each returned type must lie in 0 to 3.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		MessageContent message = messages.get(position);
		if (message instanceof TextMessage) {
			return TYPE_TEXT;
		}
		if (message instanceof GiftMessage) {
			return TYPE_GIFT;
		}
		if (message instanceof InformationNotificationMessage) {
			return TYPE_INFO;
		}
		return TYPE_UNKNOWN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseMsgView view = convertView instanceof BaseMsgView ? (BaseMsgView) convertView : null;
		if (view == null) {
			view = newView(getItemViewType(position), parent.getContext());
		}
		// Each setContent casts to the message class of its row's type, so the row must have been
		// chosen for the message at this position.
		view.setContent(messages.get(position));
		return view;
	}

	private static BaseMsgView newView(int type, Context context) {
		switch (type) {
		case TYPE_TEXT:
			return new TextMsgView(context);
		case TYPE_GIFT:
			return new GiftMsgView(context);
		case TYPE_INFO:
			return new InfoMsgView(context);
		default:
			return new UnknownMsgView(context);
		}
	}
}
