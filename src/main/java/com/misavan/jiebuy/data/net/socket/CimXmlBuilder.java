package com.misavan.jiebuy.data.net.socket;

/**
 * Builds the packets the client sends on the CIM socket: one &lt;cim type="..."&gt; element
 * ended by a 0 byte, the same end mark SocketClient splits incoming packets on.
 */
public final class CimXmlBuilder {

	private CimXmlBuilder() {
	}

	public static String buildLogin(String username, short clientType) {
		return "<cim type=\"login\" user=\"" + escape(username) + "\" client=\"" + clientType + "\"/>\0";
	}

	/**
	 * A chat message to one user. seq comes back in the server's ack; msgType is 1 for text, 76
	 * for voice, 30 for a picture or file.
	 */
	public static String buildMessage(int seq, int msgType, int subType, long toUserId, String fromName, String content) {
		return "<cim type=\"msg\" seq=\"" + seq + "\" msgType=\"" + msgType + "\" subType=\"" + subType + "\" to=\""
				+ toUserId + "\" name=\"" + escape(fromName) + "\">" + escape(content) + "</cim>\0";
	}

	public static String buildStatus(short status) {
		return "<cim type=\"status\" value=\"" + status + "\"/>\0";
	}

	static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
