/*
 * On each connect, ClientImpl calls onReady and then getState for the login. After each failure it
 * calls onFailed and then getRetry. As frames arrive it calls onResult, onPacket, onMessage and
 * onPush. ClientImpl never reads the int results of the frame callbacks.
 */
package net.protocol.client;

import net.protocol.FrameInfo;
import net.protocol.NumberReader;
import net.protocol.Sender;
import net.protocol.ShortReader;

/**
 * What a ClientImpl reports. Callbacks run on the client's own reader thread.
 */
public interface ClientListener {

	/** The connection is open; the login frame goes out next. */
	void onReady(ClientImpl client);

	/** The connection could not be made or was lost; error is one of ClientImpl.ERROR_*. */
	void onFailed(ClientImpl client, int error);

	/** Presence state sent with the login. */
	int getState();

	/** How many times a failed connection is tried again (0: never). */
	int getRetry();

	/** Answer to the login: cmd 0 is success, text the server's message. */
	int onResult(int cmd, String text, FrameInfo data);

	/**
	 * The number-pair frame, passed on unchanged.
	 */
	int onPacket(NumberReader numberReader);

	/** One command notice; code 10 announces new chat messages. */
	int onMessage(ShortReader shortReader);

	/** One entry of a push: header carries the push code and time, index the entry's place. */
	int onPush(ShortReader header, int index, String text, Sender sender);
}
