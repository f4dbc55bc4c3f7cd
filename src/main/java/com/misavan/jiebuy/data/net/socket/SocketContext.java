package com.misavan.jiebuy.data.net.socket;

/**
 * The chat callbacks in one place: each screen or adapter puts its listener in a slot and the
 * socket, downloads and notifiers call whichever listener sits there (null when none).
 */
public class SocketContext {

	private static SocketContext instance;

	public static synchronized SocketContext getInstance() {
		if (instance == null) {
			instance = new SocketContext();
		}
		return instance;
	}

	/** Drops every listener, e.g. on logout. */
	public static synchronized void reset() {
		instance = null;
	}

	/** A voice file finished downloading. */
	public ReadyListener readyListener;
	/** A file finished downloading. */
	public CloseListener closeListener;
	/** Voice playback finished. */
	public ConnectListener connectListener;
	/** The chat screen stops: stop the playback. */
	public ConnectListener retryListener;
	/** A message to send again. */
	public ReceiveListener receiveListener;
	public SendListener sendListener;
	public StateListener stateListener;
	public LoginListener loginListener;
	/** The server's answer to a sent message: its flags (request number) and status. */
	public ResultListener resultListener;
	/** A message for the chat that is open (both MessageNotifiers hand it the current chat's messages). */
	public MessageCallback messageCallback;
	/** The conversation with this user changed (0: several did); the chat list reloads. */
	public DelayListener delayListener;
	public HeartbeatListener heartbeatListener;
	/** The unread count of a chat changed. */
	public UnreadListener pendingRequests;
	/** The last system message of a chat changed or is gone. */
	public StatusListener statusListener;
	/** A chat was read. */
	public TimeListener timeListener;

	public interface ReadyListener {
		void onReady();
	}

	public interface CloseListener {
		void onClose();
	}

	public interface ConnectListener {
		void onConnect();
	}

	public interface ReceiveListener {
		void onReceive(ChatMessage message);
	}

	public interface SendListener {
		void onSend();
	}

	public interface StateListener {
		void onConnected();

		void onDisconnected();
	}

	public interface LoginListener {
		void onLogin();
	}

	public interface ResultListener {
		void onResult(int flags, int result);
	}

	public interface MessageCallback {
		void onMessage(ChatMessage message);
	}

	public interface DelayListener {
		void onDelay(long userId);
	}

	public interface HeartbeatListener {
		void onHide();
	}

	public interface UnreadListener {
		void onMessageNotified(int unreadCount, ChatMessage message);
	}

	public interface StatusListener {
		void onLastMessageChanged(long chatId, String lastMessage, long time);

		void onLastMessageCleared(long chatId);
	}

	public interface TimeListener {
		void onTime(long userId);
	}
}
