/*
 * Turns chat-screen actions into CIM packets. Each method builds the packet text with
 * CimXmlBuilder and passes it to the shared SocketClient, which decides when it goes out. seq is
 * chosen by the caller and only passed through into the packet.
 */
package com.misavan.jiebuy.data.net.socket;

/**
 * The commands the chat screen sends over the CIM socket. Each goes through
 * SocketClient.checkPacket, which sends it now or keeps it until the client is logged in.
 */
public final class CimCommands {

	private CimCommands() {
	}

	/** A text message; the ack of the server carries seq back. */
	public static void sendMessage(int seq, int subType, long toUserId, String fromName, String content) {
		// Builds a packet of message type 1 for text, passing the caller's subType through
		// unchanged.
		send(CimXmlBuilder.buildMessage(seq, 1, subType, toUserId, fromName, content));
	}

	/** A voice message: content is "fileId,...,seconds". */
	public static void sendGroupMessage(int seq, long toUserId, String fromName, String content) {
		// Builds a packet of message type 76 with sub type 0.
		send(CimXmlBuilder.buildMessage(seq, 76, 0, toUserId, fromName, content));
	}

	/** A picture or file message of the given type (30), content "fileId,{name}.jpg,{name}". */
	public static void sendOnlineMessage(int seq, int msgType, long toUserId, String fromName, String content) {
		send(CimXmlBuilder.buildMessage(seq, msgType, 0, toUserId, fromName, content));
	}

	/** This client's status; 10 asks the server for the messages waiting for it. */
	public static void sendStatus(short status) {
		send(CimXmlBuilder.buildStatus(status));
	}

	private static void send(String packet) {
		SocketClient.getInstance().checkPacket(packet);
	}
}
