/*
 * ClientImpl hands each entry to ClientListener.onPush, together with its index and the push's
 * text.
 */
package net.protocol;

/**
 * One entry of a push (frame 202): the numbers and label the server attached to it.
 */
public interface Sender {
	long getValueA();

	long getValueB();

	long getValueC();

	long getValueD();

	long getValueE();

	String getLabel();
}
