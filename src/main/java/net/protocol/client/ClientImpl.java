/*
 * Everything runs on one daemon thread per client. runConnection loops over connect, login and
 * readFrames, and returns when the client is closed, the server ends the session, or failures
 * exceed the listener's retry count. The socket and its stream are shared with close and send
 * under the object's lock, and closed is volatile so the reader thread sees close at once.
 * dispatch matches each frame by its decoded type and turns it into listener calls.
 */
package net.protocol.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import app.wire.model.EndProperty;
import app.wire.model.GroupEntry;
import app.wire.model.GroupListProperty;
import app.wire.model.ListItem;
import app.wire.model.ListProperty;
import app.wire.model.LongPairProperty;
import app.wire.model.RecordProperty;
import app.wire.model.ValueType;
import com.misavan.jiebuy.api.ServerConfig;
import net.protocol.FrameReader;
import net.protocol.FrameWriter;

/**
 * One connection to the IM server. connect starts a reader thread that opens the socket, logs in,
 * then decodes every frame and hands it to the listener. A silent minute sends a heartbeat; a
 * second one counts as a lost connection, which is retried as often as the listener's getRetry
 * allows. An END frame from the server, or close, ends it for good.
 */
public class ClientImpl {

	public static final int ERROR_CONNECT = 1;
	public static final int ERROR_LOST = 2;

	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * Also the socket read timeout: a read that waits this long raises SocketTimeoutException,
	 * which readFrames turns into a heartbeat.
	 */
	private static final int HEARTBEAT_INTERVAL = 60 * 1000;
	private static final int RETRY_DELAY = 5000;

	private final String host;
	private final int port;
	private final ClientListener listener;
	private volatile boolean closed;
	private Thread thread;
	private Socket socket;
	private OutputStream out;

	ClientImpl(String host, int port, ClientListener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}

	/** Logs in as account with the sign and ts the HTTP login gave; a second call is ignored. */
	public synchronized void connect(final String account, final String sign, final long ts) {
		// Each client gets only one thread, and a closed client never reconnects; connecting again
		// needs a new ClientImpl.
		if (closed || thread != null) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(account, sign, ts);
			}
		}, "im-client-" + host + ":" + port);
		// Daemon, so an open connection does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		closed = true;
		// Closing the socket unblocks a read in progress on the reader thread, which then sees
		// closed and stops without retrying.
		closeSocket();
	}

	public boolean isClosed() {
		return closed;
	}

	private void runConnection(String account, String sign, long ts) {
		int failures = 0;
		while (!closed) {
			boolean opened = false;
			try {
				Socket s = new Socket();
				s.connect(ServerConfig.socketAddress(host, port), CONNECT_TIMEOUT);
				s.setSoTimeout(HEARTBEAT_INTERVAL);
				// Published under the lock so close and send see this socket. The closed check
				// that follows catches a close that arrived while connecting.
				synchronized (this) {
					socket = s;
					out = s.getOutputStream();
				}
				if (closed) {
					return;
				}
				opened = true;
				// The counter resets once a connection opens, so the backoff starts over after a
				// good session.
				failures = 0;
				listener.onReady(this);
				send(new FrameWriter(FrameWriter.LOGIN).putString(FrameWriter.ACCOUNT, account)
						.putString(FrameWriter.SIGN, sign).putLong(FrameWriter.TIMESTAMP, ts)
						.putInt(FrameWriter.STATE, listener.getState()).toBytes());
				if (readFrames(new FrameReader(s.getInputStream()))) {
					return;
				}
			} catch (IOException e) {
				// falls through to the retry below
			} finally {
				closeSocket();
			}
			if (closed) {
				return;
			}
			// opened tells a lost session (ERROR_LOST) apart from a failed connect
			// (ERROR_CONNECT).
			listener.onFailed(this, opened ? ERROR_LOST : ERROR_CONNECT);
			// With getRetry() returning 2, the waits are 5 s and then 10 s, and the third failure
			// in a row ends the thread.
			if (++failures > listener.getRetry()) {
				return;
			}
			try {
				Thread.sleep((long) RETRY_DELAY * failures);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Returns true when the server ended the session, false when the client was closed. */
	private boolean readFrames(FrameReader reader) throws IOException {
		// Two silent intervals in a row end the connection: the first timeout sends a heartbeat,
		// and the second is rethrown to runConnection as an IOException.
		boolean heartbeatSent = false;
		while (!closed) {
			ValueType frame;
			try {
				frame = reader.readFrame();
			} catch (SocketTimeoutException e) {
				if (heartbeatSent) {
					throw e;
				}
				send(new FrameWriter(FrameWriter.HEARTBEAT).toBytes());
				heartbeatSent = true;
				continue;
			}
			// Any frame, not only the heartbeat answer, proves the link is alive and re-arms the
			// heartbeat.
			heartbeatSent = false;
			if (frame instanceof EndProperty) {
				// Setting closed keeps runConnection from retrying, and the listener gets no
				// onFailed.
				closed = true;
				return true;
			}
			dispatch(frame);
		}
		return false;
	}

	private void dispatch(ValueType frame) {
		if (frame instanceof RecordProperty) {
			RecordProperty record = (RecordProperty) frame;
			// For the login answer, the count is the result code and the record name is the
			// message.
			listener.onResult(record.getCount(), record.getRecordName(), record);
		} else if (frame instanceof LongPairProperty) {
			listener.onPacket((LongPairProperty) frame);
		} else if (frame instanceof ListProperty) {
			for (ListItem item : ((ListProperty) frame).getItems()) {
				listener.onMessage(item);
			}
		} else if (frame instanceof GroupListProperty) {
			GroupListProperty push = (GroupListProperty) frame;
			// One ListItem built per push serves as the ShortReader header, giving every entry the
			// push's code and time.
			ListItem header = new ListItem();
			header.setPacked(push.getCode());
			header.setStartTime(push.getTimestamp());
			List<GroupEntry> entries = push.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				listener.onPush(header, i, push.getText(), entries.get(i));
			}
		}
		// 101 (server hello), 103 (heartbeat answer), 105, 203 and 204 need no action here.
	}

	private void send(byte[] frame) throws IOException {
		// The stream is fetched under the lock but written outside it, so a slow write does not
		// block close.
		OutputStream stream;
		synchronized (this) {
			stream = out;
		}
		if (stream == null) {
			throw new IOException("not connected");
		}
		stream.write(frame);
		stream.flush();
	}

	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		// Cleared even when no socket was open, so a later send fails with "not connected".
		socket = null;
		out = null;
	}
}
