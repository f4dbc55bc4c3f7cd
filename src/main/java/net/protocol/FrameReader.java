/*
 * Serves both as the frame source and as the ByteSource that PropertyParser reads through.
 * readFrame pulls one length-prefixed frame off the stream. decode wraps it in a little-endian
 * buffer and attaches the shared PropertyReader, and the parser then pulls bytes back through
 * readByte, readShort, readInt, readLong and readBytes. The buffer is replaced on every decode, so
 * one reader handles one frame at a time.
 */
package net.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.codec.PropertyParser;
import app.wire.model.ByteSource;
import app.wire.model.PropertyReader;
import app.wire.model.ValueType;

/**
 * Reads whole frames off a stream and decodes them with PropertyParser. A frame is a 4-byte
 * length N, then N bytes: the 2-byte frame code and its properties. All numbers are
 * little-endian, as readInt24 of PropertyReader reads them.
 */
public class FrameReader implements ByteSource {

	/** Frames longer than this are taken as a broken stream. */
	public static final int MAX_FRAME = 1 << 20;

	private final DataInputStream in;
	private final PropertyReader reader = new PropertyReader();
	private ByteBuffer buffer;

	public FrameReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/**
	 * Blocks until one frame has arrived and returns it decoded; a code that no parser knows gives
	 * ValueType.ZERO. Throws EOFException when the peer closed the stream.
	 */
	public ValueType readFrame() throws IOException {
		byte[] head = new byte[4];
		in.readFully(head);
		int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
		// A length below 2 cannot hold the frame code. The upper bound stops a corrupt length from
		// allocating a huge array.
		if (length < 2 || length > MAX_FRAME) {
			throw new IOException("bad frame length " + length);
		}
		// The array keeps the 4 length bytes because decode and the parser expect the whole frame;
		// for example, length 10 gives a 14-byte array.
		byte[] frame = new byte[4 + length];
		System.arraycopy(head, 0, frame, 0, 4);
		in.readFully(frame, 4, length);
		return decode(frame);
	}

	/** Decodes one complete frame, its length field included. */
	public ValueType decode(byte[] frame) {
		buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
		reader.attach(this, frame.length);
		return PropertyParser.parseValue(reader, frame.length);
	}

	@Override
	public long readLong() {
		return buffer.getLong();
	}

	@Override
	public byte[] readBytes(int count) {
		byte[] data = new byte[count];
		buffer.get(data);
		return data;
	}

	@Override
	public int readInt() {
		return buffer.getInt();
	}

	@Override
	public short readShort() {
		return buffer.getShort();
	}

	@Override
	public byte readByte() {
		return buffer.get();
	}
}
