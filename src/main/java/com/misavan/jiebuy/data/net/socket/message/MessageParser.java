package com.misavan.jiebuy.data.net.socket.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses a packet of the CIM socket, &lt;cim type="..." name="value"...&gt;text&lt;/cim&gt;, into a
 * CimMessage.
 */
public final class MessageParser {

	private MessageParser() {
	}

	/**
	 * SocketClient builds the packet one byte per char, so the low byte of each char is taken back
	 * and the bytes read as UTF-8.
	 */
	public static CimMessage parse(String packet) throws ParserConfigurationException, SAXException, IOException {
		byte[] bytes = new byte[packet.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) packet.charAt(i);
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		CimMessage message = new CimMessage(root.getAttribute("type"));
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			message.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		message.setBody(root.getTextContent());
		return message;
	}
}
