/*
 * Builds the client lazily on the first getClient call. The method is synchronized, so concurrent
 * first calls create only one client, and every later call returns that same instance with its
 * cookies and pooled connections.
 */
package com.misavan.xjwifi.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient shared by AsyncHttpTask and SyncHttpTask. It is a DefaultHttpClient (the
 * tasks cast it to reach its cookie store) with a pooled, thread-safe connection manager and
 * 10 s connect and read timeouts.
 */
public class HttpClientHolder {
  private static DefaultHttpClient client;

  public static synchronized HttpClient getClient() {
    if (client == null) {
      HttpParams params = new BasicHttpParams();
      // The connection timeout covers opening the socket; the socket timeout covers each wait for
      // data. Both are in milliseconds.
      HttpConnectionParams.setConnectionTimeout(params, 10000);
      HttpConnectionParams.setSoTimeout(params, 10000);
      PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
      // At most 20 open connections overall and 10 to any one host; further requests wait for the
      // pool to free a connection.
      manager.setMaxTotal(20);
      manager.setDefaultMaxPerRoute(10);
      client = new DefaultHttpClient(manager, params);
      // Routes through the process's ProxySelector, where ServerConfig's local-server setting lives.
      client.setRoutePlanner(new SystemDefaultRoutePlanner(null));
    }
    return client;
  }
}
