package com.mx.talbetia.sdk.rongyunim;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.mx.obdevel.R;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat of the live rooms, over RongIMClient: one user and at most one chat room at a time.
 * Screens register a Handler; what happens in the room reaches every registered Handler as a
 * message:
 * <ul>
 * <li>{@link #MESSAGE_ARRIVED} (0): someone else's message; obj is its MessageContent, whose
 * getUserInfo() is the sender;</li>
 * <li>{@link #MESSAGE_SENT} (1): a message of this client is in the room; obj is its content;</li>
 * <li>{@link #MESSAGE_SEND_ERROR} (-1): a message could not be sent; obj is its content, arg1 the
 * error code's value;</li>
 * <li>{@link #CONNECTION_LOST} (-2): a message could not be sent because the client is not
 * connected; obj is its content.</li>
 * </ul>
 * A client's own message reaches it once, as MESSAGE_SENT, even where the server also hands it
 * back as received.
 */
public final class LiveKit {
	public static final int MESSAGE_ARRIVED = 0;
	public static final int MESSAGE_SENT = 1;
	public static final int MESSAGE_SEND_ERROR = -1;
	public static final int CONNECTION_LOST = -2;

	/**
	 * Copy-on-write lets dispatch iterate while screens add or remove handlers.
	 */
	private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	/** Messages of this client on their way, so that their echo is not taken as someone else's. */
	private static final Set<Message> sending = Collections.newSetFromMap(new IdentityHashMap<Message, Boolean>());
	private static UserInfo currentUser;
	private static String roomId;

	private static final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public boolean onReceived(Message message, int left) {
			// Membership is by identity, so only the very Message object passed to sendMessage
			// counts as its echo. Returning true takes it as handled.
			synchronized (sending) {
				if (sending.contains(message)) {
					return true;
				}
			}
			// Messages from the current user are dropped here. They reach the handlers only
			// through MESSAGE_SENT.
			String self = RongIMClient.getInstance().getCurrentUserId();
			if (self != null && self.equals(message.getSenderUserId())) {
				return true;
			}
			// Messages of other conversations, or of a room whose join has not yet succeeded, are
			// not dispatched.
			if (roomId == null || !roomId.equals(message.getTargetId())) {
				return false;
			}
			dispatch(MESSAGE_ARRIVED, 0, message.getContent());
			return true;
		}
	};

	private LiveKit() {
	}

	public static void addEventHandler(Handler handler) {
		// A handler added twice still gets each event once.
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void removeEventHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** The user that messages sent from here carry as their sender. */
	public static void setCurrentUser(UserInfo user) {
		currentUser = user;
	}

	/** Connects with the chat token the mall's server gave (request RYTOKEN). */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		// The listener is set before connecting, so messages arriving right after the connection
		// are not missed.
		RongIMClient.setOnReceiveMessageListener(receiver);
		RongIMClient.connect(token, callback);
	}

	/** Enters a room; its messages reach the handlers from then on. defMessageCount: earlier messages to fetch. */
	public static void joinChatRoom(final String room, int defMessageCount, final RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().joinChatRoom(room, defMessageCount, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				// roomId changes only on success. Until then, sends go to the previous room and
				// arrivals for the new one are ignored.
				roomId = room;
				callback.onSuccess();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				callback.onError(errorCode);
			}
		});
	}

	/** Leaves the room joined last; the room is left behind on failure too. */
	public static void quitChatRoom(final RongIMClient.OperationCallback callback) {
		// The room is captured now, so the callbacks forget this room even if another join changes
		// roomId in the meantime.
		final String room = roomId;
		RongIMClient.getInstance().quitChatRoom(room, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				forget(room);
				callback.onSuccess();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				forget(room);
				callback.onError(errorCode);
			}
		});
	}

	/** Sends to the room joined last, as the current user; the outcome reaches the handlers. */
	public static void sendMessage(MessageContent content) {
		send(content, null);
	}

	/** As {@link #sendMessage(MessageContent)}, and shows a toast on context when sending fails. */
	public static void sendMessage(MessageContent content, Context context) {
		// Only the application context is kept by the pending callback, not the calling screen.
		send(content, context == null ? null : context.getApplicationContext());
	}

	/** Leaves every room and drops the connection and the current user; handlers stay registered. */
	public static void logout() {
		RongIMClient.getInstance().logout();
		synchronized (sending) {
			sending.clear();
		}
		roomId = null;
		currentUser = null;
	}

	/**
	 * roomId is cleared only if it still names the room left, so a room joined after the quit
	 * began stays current.
	 */
	private static void forget(String room) {
		if (room != null && room.equals(roomId)) {
			roomId = null;
		}
	}

	private static void send(final MessageContent content, final Context toastContext) {
		// A content that already names a user keeps it. Otherwise the current user, possibly null,
		// is attached.
		if (content.getUserInfo() == null) {
			content.setUserInfo(currentUser);
		}
		// The target is roomId at this moment. A later join does not redirect this message.
		final Message message = Message.obtain(roomId, Conversation.ConversationType.CHATROOM, content);
		synchronized (sending) {
			// The message is registered before sending, so an echo that arrives before the
			// callback is still recognised.
			sending.add(message);
		}
		RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message m) {
			}

			@Override
			public void onSuccess(Message m) {
				// done runs before dispatch on both outcomes, so sending never keeps a finished
				// message.
				done(message);
				dispatch(MESSAGE_SENT, 0, content);
			}

			@Override
			public void onError(Message m, RongIMClient.ErrorCode errorCode) {
				done(message);
				if (toastContext != null) {
					Toast.makeText(toastContext, R.string.send_fail, Toast.LENGTH_SHORT).show();
				}
				// Only IPC_DISCONNECT counts as a lost connection. Every other code is a plain
				// send error, with arg1 carrying the code's value.
				if (errorCode == RongIMClient.ErrorCode.IPC_DISCONNECT) {
					dispatch(CONNECTION_LOST, errorCode.getValue(), content);
				} else {
					dispatch(MESSAGE_SEND_ERROR, errorCode.getValue(), content);
				}
			}
		});
	}

	private static void done(Message message) {
		synchronized (sending) {
			sending.remove(message);
		}
	}

	private static void dispatch(int what, int arg1, Object obj) {
		for (Handler h : handlers) {
			// A fresh android.os.Message is made for each handler, because one Message cannot sit
			// in two queues.
			h.sendMessage(android.os.Message.obtain(h, what, arg1, 0, obj));
		}
	}
}
