/*
 * Keeps every client it hands out in a list until releaseClient removes and closes it. Both
 * methods are synchronized, and getClient always builds a new client, even for a host and port
 * already in use.
 */
package net.protocol.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out clients that report to one listener, and closes them when released.
 */
public class ClientManager {

	private final ClientListener listener;
	private final List<ClientImpl> clients = new ArrayList<ClientImpl>();

	public ClientManager(ClientListener listener) {
		this.listener = listener;
	}

	public synchronized ClientImpl getClient(String host, int port) {
		ClientImpl client = new ClientImpl(host, port, listener);
		clients.add(client);
		return client;
	}

	public synchronized void releaseClient(ClientImpl client) {
		if (client != null) {
			clients.remove(client);
			client.close();
		}
	}
}
