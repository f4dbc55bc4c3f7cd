/*
 * Collects server addresses together with one switch that redirects traffic to another machine.
 * useLocalServer installs a process-wide ProxySelector that reads the slowjournalism.server
 * property on every connection, so setting or clearing the property later still takes effect.
 * socketAddress applies the same property to socket connections by swapping only the host. With
 * the property unset, both leave every address as the code names it.
 */
package com.misavan.jiebuy.api;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Server addresses that are not written inline at the call sites.
 */
public final class ServerConfig {

	/** Chat and chat-file API (ChatApi, ImageDownloader); ends in '/'. */
	public static String baseUrl = "http://203.0.113.10:8080/api/";

	/** "host:port" entries of the IM socket; SocketClient picks one at random. */
	public static String[] serverAddresses = { "203.0.113.10:8877" };

	/** Wifidog gateway on the campus LAN (the same one WifiAuthHelper asks for its node id). */
	public static String wifidogAuthTokenUrl = "http://192.168.255.1:2060/wifidog/auth?token=";

	public static String portalGatewayInfoUrl = "http://192.168.255.1:2060/portal/gw_info.html";

	/** No scheme; {0} is the gateway node id and {1} the client IP. */
	public static String authPageUrl = "192.168.255.1:2060/9wifi/?gw_id={0}&ip={1}";

	/**
	 * The one setting that points every server address the code names (its literal hosts, the
	 * *.example hosts, the gateway and the addresses above) at another machine: "host:port" in the
	 * system property slowjournalism.server. Unset, requests go where the code names them.
	 */
	public static final String LOCAL_SERVER_PROPERTY = "slowjournalism.server";

	/** Sends every HTTP request of the process (HttpURLConnection, Volley, the HttpClient) to the local server. */
	public static void useLocalServer() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Read on every call rather than once, so a change to the property reaches the
				// next connection.
				String server = System.getProperty(LOCAL_SERVER_PROPERTY);
				if (server == null || server.isEmpty()) {
					// Unset or empty: connections go straight to the host in the URL.
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				// Split at the last colon, so "devbox:8080" gives host "devbox" and port 8080.
				int colon = server.lastIndexOf(':');
				// The host is left unresolved, so no name lookup runs inside select.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(
						server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)))));
			}

			// Failures are neither reported nor recorded, so the selector keeps returning the same
			// proxy.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** A socket's address: with the local-server setting, the setting's host and the given port. */
	public static InetSocketAddress socketAddress(String host, int port) {
		String server = System.getProperty(LOCAL_SERVER_PROPERTY);
		// Only the host is replaced and the given port is kept: with the property "devbox:8080",
		// socketAddress("h", 8877) points at devbox:8877.
		return new InetSocketAddress(server == null || server.isEmpty() ? host : server.substring(0, server.lastIndexOf(':')), port);
	}

	private ServerConfig() {
	}
}
