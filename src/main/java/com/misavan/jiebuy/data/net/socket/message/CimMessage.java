package com.misavan.jiebuy.data.net.socket.message;

import java.util.HashMap;
import java.util.Map;

/**
 * One packet of the CIM socket: the type attribute of its root element (login, ack, msg, sys,
 * status), its other attributes and its text.
 */
public class CimMessage {

	private final String type;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String body;

	public CimMessage(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean is(String type) {
		return type.equals(this.type);
	}

	public void put(String name, String value) {
		attributes.put(name, value);
	}

	public String get(String name) {
		return attributes.get(name);
	}

	public int getInt(String name, int defaultValue) {
		return (int) getLong(name, defaultValue);
	}

	public long getLong(String name, long defaultValue) {
		try {
			return Long.parseLong(attributes.get(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "CimMessage{" + type + " " + attributes + " " + body + "}";
	}
}
