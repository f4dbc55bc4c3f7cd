/*
 * Holds one process-wide CookieStore reference so that separate requests can share cookies; it is
 * null until set.
 */
package com.misavan.xjwifi.net;

import org.apache.http.client.CookieStore;

public class CookieStorage {
  public static CookieStore cookieStore;

  public static CookieStore getCookieStore() {
    return cookieStore;
  }

  public static void setCookieStore(CookieStore c) {
    cookieStore = c;
  }
}
