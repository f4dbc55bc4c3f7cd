/*
 * Parses the query part of a URL into a key/value map. extractQuery takes the text after the first
 * '?' of the trimmed, lower-cased URL, and parseQueryParams splits it into '&'-separated pairs.
 * Values are not percent-decoded, and a later duplicate key overwrites an earlier one.
 */
package com.misavan.jiebuy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析url中的参数
 */
public class UrlParamParser {
  /**
   * 解析url参数, 已key/value方式Map<String,String>返回.
   */
  public static Map<String, String> parseQueryParams(String url) {
    // Returns an empty map, not null, when the URL has no query.
    Map<String, String> queryParams = new HashMap<String, String>();
    String queryString = extractQuery(url);
    if (queryString != null) {
      String[] pairs = queryString.split("[&]");
      for (String paramsPair : pairs) {
        String[] params = paramsPair.split("[=]");
        if (params.length > 1) {
          // Only the text between the first and second '=' is kept, so "a=1=2" maps a to "1".
          queryParams.put(params[0], params[1]);
        } else {
          // A bare key such as "flag", or "flag=", maps to ""; the empty pieces produced by "&&"
          // are skipped.
          if (!params[0].isEmpty())
            queryParams.put(params[0], "");
        }
      }
    }
    return queryParams;
  }


  private static String extractQuery(String url) {
    // Lower-cases the whole URL, so keys and values come back lower case: "?A=X" yields a mapped
    // to "x".
    url = url.trim().toLowerCase();
    String[] host = url.split("[?]");
    // When the URL ends with "?", split drops the trailing empty piece, host has length 1, and
    // null is returned.
    int queryStartIndex = url.length() > 1 && host.length > 1 && host[1] != null ? 1 : 0;

    if (queryStartIndex == 1)
      return host[queryStartIndex];
    return null;
  }

}
