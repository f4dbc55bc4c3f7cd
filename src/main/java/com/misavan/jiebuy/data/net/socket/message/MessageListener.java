package com.misavan.jiebuy.data.net.socket.message;

/**
 * Receives every packet SocketClient reads, on its reader thread.
 */
public interface MessageListener {
	void onMessage(CimMessage message);
}
