/*
 * Receives the result of a request, or null when the request failed.
 */
package com.misavan.xjwifi.net;

import com.misavan.xjwifi.model.HttpResult;

public interface ResultCallback {
  public void onResult(HttpResult result);
}
