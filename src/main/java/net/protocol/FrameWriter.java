/*
 * Collects the code and properties in call order and prepends the length only in toBytes, so calls
 * can be chained and the length always matches the final body. Every multi-byte value goes through
 * value(), a little-endian buffer, to match FrameReader.
 */
package net.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Builds one frame in the layout FrameReader reads: length, code, then properties as type byte,
 * name byte and value. Type 3 carries an int, 4 a long; a string's type holds in its
 * high nibble the width (1, 2 or 4 bytes) of its length prefix. Null and empty strings are left
 * out, since the reader takes a zero length as no value.
 */
public class FrameWriter {

	/** Client frames: each is answered by the server frame of its code plus 100. */
	public static final short LOGIN = 2;
	public static final short HEARTBEAT = 3;

	/** Property names, the same numbers the server uses in its answers. */
	public static final byte ACCOUNT = 8;
	public static final byte STATE = 21;
	public static final byte SIGN = 22;
	public static final byte TIMESTAMP = 32;

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	public FrameWriter(short code) {
		// The code is written low byte first by hand: LOGIN (2) becomes 02 00.
		body.write(code & 0xff);
		body.write((code >> 8) & 0xff);
	}

	private ByteBuffer value(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private FrameWriter put(int type, byte name, byte[] value) {
		body.write(type);
		body.write(name);
		body.write(value, 0, value.length);
		return this;
	}

	public FrameWriter putInt(byte name, int value) {
		return put(3, name, value(4).putInt(value).array());
	}

	public FrameWriter putLong(byte name, long value) {
		return put(4, name, value(8).putLong(value).array());
	}

	public FrameWriter putString(byte name, String value) {
		return value == null ? this : putBytes(name, value.getBytes(StandardCharsets.UTF_8));
	}

	public FrameWriter putBytes(byte name, byte[] data) {
		if (data == null || data.length == 0) {
			return this;
		}
		int n = data.length;
		byte[] prefix;
		int width;
		// Width example: a 300-byte value takes width 2, so its type byte is 0x20 and its prefix
		// is 2C 01.
		if (n < 0x100) {
			width = 1;
			prefix = new byte[] { (byte) n };
		} else if (n < 0x10000) {
			width = 2;
			prefix = value(2).putShort((short) n).array();
		} else {
			width = 4;
			prefix = value(4).putInt(n).array();
		}
		body.write(width << 4);
		body.write(name);
		body.write(prefix, 0, prefix.length);
		body.write(data, 0, n);
		return this;
	}

	/** The finished frame, its length field first. */
	public byte[] toBytes() {
		byte[] content = body.toByteArray();
		// The length counts the code and properties but not itself: a bare HEARTBEAT frame is 02
		// 00 00 00 03 00.
		return value(4 + content.length).putInt(content.length).put(content).array();
	}
}
