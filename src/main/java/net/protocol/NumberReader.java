/*
 * ClientImpl passes such frames to ClientListener.onPacket unchanged.
 */
package net.protocol;

/**
 * A pair of numbers sent by the server (frame 104): an id and a time.
 */
public interface NumberReader {
	long readId();

	long readTime();
}
