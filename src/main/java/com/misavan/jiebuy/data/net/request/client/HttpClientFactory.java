/*
 * Hands uploaders the app-wide HttpClient from HttpClientHolder instead of building a new one, so
 * all uploads share that client and its connection pool.
 */
package com.misavan.jiebuy.data.net.request.client;

import com.misavan.xjwifi.net.HttpClientHolder;

import org.apache.http.client.HttpClient;

/**
 * The uploaders' HttpClient: the one pooled client that HttpClientHolder keeps for the whole app.
 */
public final class HttpClientFactory {

	private HttpClientFactory() {
	}

	public static HttpClient getHttpClient() {
		return HttpClientHolder.getClient();
	}
}
