/*
 * Single-method callback that hands a JsonResponse to its listener.
 */
package com.misavan.jiebuy.data.net.request;

public interface JsonCallback {
    public void onResult(JsonResponse response);
}
