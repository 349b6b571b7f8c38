// Stand-in for the RongCloud IM SDK's RongIMClient (io.rong.imlib), which no registry serves: an in-process chat server.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat rooms live in this process: joinChatRoom puts this client's receive listener (the one
 * given to setOnReceiveMessageListener) in the room, and each message sent to a room is handed to
 * every listener in it, the sender's own included, since no other side exists in process. connect
 * accepts any non-empty token and takes it as the user id. All callbacks run on the main thread.
 */
public class RongIMClient {
	private static final RongIMClient INSTANCE = new RongIMClient();
	/** Chat room id → the receive listeners of the clients in it. */
	private static final Map<String, Set<OnReceiveMessageListener>> ROOMS = new HashMap<String, Set<OnReceiveMessageListener>>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static OnReceiveMessageListener receiveListener;
	private static String userId;
	/** This client in the rooms: hands on to whichever receive listener is set at delivery time. */
	private static final OnReceiveMessageListener SELF = new OnReceiveMessageListener() {
		public boolean onReceived(Message message, int left) {
			OnReceiveMessageListener l = receiveListener;
			return l != null && l.onReceived(message, left);
		}
	};

	private RongIMClient() {
	}

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		MAIN.post(new Runnable() {
			public void run() {
				if (token == null || token.trim().isEmpty()) {
					callback.onTokenIncorrect();
					return;
				}
				userId = token.trim();
				callback.onSuccess(userId);
			}
		});
		return INSTANCE;
	}

	/** Kept only: the in-process connection never changes state on its own. */
	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
	}

	/** The user id that connect took from the token; null before connect and after logout. */
	public String getCurrentUserId() {
		return userId;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/**
	 * defMessageCount is ignored, so no earlier messages arrive on joining. The SDK pulls that
	 * many recent room messages instead.
	 */
	public void joinChatRoom(final String roomId, int defMessageCount, final OperationCallback callback) {
		MAIN.post(new Runnable() {
			public void run() {
				if (userId == null) {
					callback.onError(ErrorCode.IPC_DISCONNECT);
					return;
				}
				synchronized (ROOMS) {
					Set<OnReceiveMessageListener> room = ROOMS.get(roomId);
					if (room == null) {
						ROOMS.put(roomId, room = new LinkedHashSet<OnReceiveMessageListener>());
					}
					room.add(SELF);
				}
				callback.onSuccess();
			}
		});
	}

	public void quitChatRoom(final String roomId, final OperationCallback callback) {
		MAIN.post(new Runnable() {
			public void run() {
				boolean was;
				synchronized (ROOMS) {
					Set<OnReceiveMessageListener> room = ROOMS.get(roomId);
					was = room != null && room.remove(SELF);
				}
				if (was) {
					callback.onSuccess();
				} else {
					callback.onError(ErrorCode.NOT_IN_CHATROOM);
				}
			}
		});
	}

	/** Delivers a chat-room message to the room's listeners; pushContent and pushData are not used. */
	public void sendMessage(final Message message, String pushContent, String pushData,
			final IRongCallback.ISendMessageCallback callback) {
		MAIN.post(new Runnable() {
			public void run() {
				List<OnReceiveMessageListener> to = null;
				synchronized (ROOMS) {
					Set<OnReceiveMessageListener> room = ROOMS.get(message.getTargetId());
					if (room != null && room.contains(SELF)) {
						to = new ArrayList<OnReceiveMessageListener>(room);
					}
				}
				if (callback != null) {
					callback.onAttached(message);
				}
				if (userId == null || message.getConversationType() != Conversation.ConversationType.CHATROOM || to == null) {
					if (callback != null) {
						callback.onError(message, userId == null ? ErrorCode.IPC_DISCONNECT : ErrorCode.NOT_IN_CHATROOM);
					}
					return;
				}
				message.setSenderUserId(userId);
				for (OnReceiveMessageListener l : to) {
					l.onReceived(message, 0);
				}
				if (callback != null) {
					callback.onSuccess(message);
				}
			}
		});
	}

	/** Leaves every room and forgets the user. */
	public void logout() {
		synchronized (ROOMS) {
			for (Set<OnReceiveMessageListener> room : ROOMS.values()) {
				room.remove(SELF);
			}
		}
		userId = null;
	}

	public enum ErrorCode {
		IPC_DISCONNECT(-2), NOT_IN_CHATROOM(23406);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			DISCONNECTED, NETWORK_UNAVAILABLE
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		/** left: how many more messages follow in this batch. */
		boolean onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}
}
