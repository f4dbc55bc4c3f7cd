package com.misavan.jiebuy.data.net.socket;

import android.os.Handler;
import android.os.Looper;

import com.misavan.jiebuy.data.net.socket.message.CimMessage;
import com.misavan.jiebuy.data.net.socket.message.MessageParser;

import java.io.IOException;
import java.util.LinkedList;

/**
 * The request side of SocketClient. The login packet goes out as soon as a socket exists; every
 * other packet waits in a queue until the server accepts the login, and is sent in order then.
 * Acks of sent messages go to SocketContext.resultListener on the main thread. Its processing
 * thread runs SocketClient.retryIfDue every 200 ms, which makes the connections that login and
 * scheduleReconnect schedule, until stopProcessing.
 */
public class MessageSender {

	/** Set by stopProcessing; SocketClient then makes no new connection. */
	public volatile boolean stopped;

	private final SocketClient client;
	private final LinkedList<String> queue = new LinkedList<String>();
	private int lastSeq;

	public MessageSender(final SocketClient client) {
		this.client = client;
		Thread processing = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					client.retryIfDue();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "cim-processing");
		processing.setDaemon(true);
		processing.start();
	}

	/**
	 * Sends the packet now, or queues it: returns 0 when sent, 1 when queued. The queue lock is
	 * never held while calling the client, which locks itself.
	 */
	public int sendRequest(String packet) {
		boolean login = packet.startsWith("<cim type=\"login\"");
		if (login ? client.hasSocket() : client.isOnline()) {
			try {
				client.send(packet);
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
				client.handleDisconnect();
			}
		}
		if (!login) {
			synchronized (queue) {
				queue.add(packet);
			}
		}
		client.scheduleReconnect(false);
		return 1;
	}

	/** A new request number, used as the flags of the message it goes with. */
	public synchronized int pollRequests() {
		return ++lastSeq;
	}

	/** Looks at each packet from the server: a login answer or an ack. */
	public void processResponse(String packet) {
		CimMessage message;
		try {
			message = MessageParser.parse(packet);
		} catch (Exception e) {
			return;
		}
		if (message.is("login") && message.getInt("code", -1) == 0) {
			client.shutdown();
			flush();
		} else if (message.is("ack")) {
			final int seq = message.getInt("seq", 0);
			final int code = message.getInt("code", -1);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					SocketContext.ResultListener listener = SocketContext.getInstance().resultListener;
					if (listener != null) {
						listener.onResult(seq, code);
					}
				}
			});
		}
	}

	private void flush() {
		while (client.isOnline()) {
			String packet;
			synchronized (queue) {
				if (queue.isEmpty()) {
					return;
				}
				packet = queue.getFirst();
			}
			try {
				client.send(packet);
			} catch (IOException e) {
				client.handleDisconnect();
				return;
			}
			synchronized (queue) {
				queue.remove(packet);
			}
		}
	}

	public void clearQueue() {
		synchronized (queue) {
			queue.clear();
		}
	}

	public void stopProcessing() {
		stopped = true;
		clearQueue();
	}
}
