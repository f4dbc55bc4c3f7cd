/*
 * Passed to onMessage for each notice; onPush reuses the type as a header carrying the push's code
 * and time.
 */
package net.protocol;

/**
 * A command notice (an item of frame 201): a short code and the time it was raised.
 */
public interface ShortReader {
	short getCode();

	long getTimestamp();
}
