package com.misavan.jiebuy.api;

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

	private ServerConfig() {
	}
}
