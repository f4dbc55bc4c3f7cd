/*
 * ClientImpl hands the decoded login answer to ClientListener.onResult through this interface.
 */
package net.protocol;

/**
 * The answer to a login frame (frame 102): getId is the session's user number (0 when refused),
 * getName the chat session id, getTime the chat key and getLength the server clock in ms.
 */
public interface FrameInfo {
	long getId();

	long getTime();

	String getName();

	long getLength();
}
