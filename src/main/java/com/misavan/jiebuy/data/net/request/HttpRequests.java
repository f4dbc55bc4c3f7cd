/*
 * Sends form POSTs through the application's Volley request queue and turns each reply into a
 * WSReturn for a WSReturnCallback. Every post overload adds appVersion and appId to the caller's
 * parameter map, builds a query string that is used only for logging, and queues a StringRequest
 * whose getParams supplies the form body. The Map overloads all lead into the five-argument
 * version, with showInfoToast defaulting to true and tag to null. The RequestParams overload is
 * separate and always shows the info toast. Network errors reach the callback as null.
 */
package com.misavan.jiebuy.data.net.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.util.AuthLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequests {

  
    /**
     * Discards the VolleyError, so callers cannot tell one failure cause from another.
     */
    private static Response.ErrorListener errorListener(final WSReturnCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };
    }

    /**
     * Logs the raw response and passes showInfoToast through to WSReturn.
     */
    private static Response.Listener<String> responseListener(final WSReturnCallback callback, final boolean showInfoToast) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AuthLogger.debug("VolleyLogResult", response);
                WSReturn wsReturn = new WSReturn(response, showInfoToast);
                if (callback != null) {
                    callback.onResult(wsReturn);
                }
            }
        };
    }

    public static void post(String url, final RequestParams params, final WSReturnCallback callback) {
        // Changes the caller's map in place, so any caller value under these two keys is
        // overwritten and a reused map keeps them.
        if (params != null) {
            params.put("appVersion", JApplication.appVersion);
            params.put("appId", "1001");
        }
        // Null values are skipped, nothing is URL-encoded and a trailing "&" remains. For example,
        // {page=2} logs as "?page=2&appVersion=…&appId=1001&" in the map's iteration order.
        String queryString = "?";
        Iterator<String> it = params != null ? params.keySet().iterator() : null;
        while (it != null && it.hasNext()) {
            String key = it.next();
            Object value = params.get(key);
            if (value != null) {
                queryString = queryString + key + "=" + value.toString() + "&";
            }
        }
        AuthLogger.debug("ApiUrl", url + queryString);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AuthLogger.debug("result", response);
                WSReturn wsReturn = new WSReturn(response, true);
                if (callback != null) {
                    callback.onResult(wsReturn);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map as-is, so the form body includes every entry.
                return params;
            }
        };

        final JApplication instance = JApplication.getInstance();
        instance.addToRequestQueue(request, null);
    }


    /**
     * Shows the info toast and queues without a tag.
     */
    public static void post(String url, Map<String, Object> params, WSReturnCallback callback) {
        post(url, params, callback, true);
    }

    /**
     * Shows the info toast and queues under the given tag.
     */
    public static void post(String url, Map<String, Object> params, WSReturnCallback callback, String tag) {
        post(url, params, callback, true, tag);
    }

    /**
     * Queues without a tag.
     */
    public static void post(String url, Map<String, Object> params, WSReturnCallback callback, boolean showInfoToast) {
        post(url, params, callback, showInfoToast, null);
    }


    public static void post(String url, final Map<String, Object> params, final WSReturnCallback callback, boolean showInfoToast, String tag) {
        if (params != null) {
            params.put("appVersion", JApplication.appVersion);
            params.put("appId", "1001");
        }
        String queryString = "?";
        Iterator<String> it = params != null ? params.keySet().iterator() : null;
        while (it != null && it.hasNext()) {
            String key = it.next();
            Object value = params.get(key);
            if (value != null) {
                queryString = queryString + key + "=" + value.toString() + "&";
            }
        }
        AuthLogger.debug("ApiUrl", url + queryString);

        Request request = new StringRequest(Request.Method.POST, url, responseListener(callback, showInfoToast), errorListener(callback)) {
            @Override
            protected Map<String, String> getParams() {
                // Reads the caller's map when Volley asks for the body, not when post is called.
                // It skips null values and sends the toString of the rest.
                Map<String, String> mRequestParams = new HashMap<>();
                if (params != null) {
                    Iterator<String> it = params.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = params.get(key);
                        if (value != null) {
                            mRequestParams.put(key, value.toString());
                        }
                    }
                }
                return mRequestParams;
            }
        };

        final JApplication instance = JApplication.getInstance();
        // Queues under tag, which may be null.
        instance.addToRequestQueue(request, tag);
    }

}
