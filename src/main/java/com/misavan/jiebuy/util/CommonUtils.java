/*
 * Small static helpers for null-safe string conversion, building a query string from a map,
 * showing short toasts, and checking strings for emptiness.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

/**
 * 一些常用的工具方法.
 */
public class CommonUtils {

  public static String toSafeString(Object object) {
    return (object != null) ? String.valueOf(object) : "";
  }

  /**
   * Joins entries in the map's key iteration order with no URL encoding; for a LinkedHashMap {a=1,
   * b=null} the result is "a=1&b=", and an empty map gives "".
   */
  public static String buildQueryString(Map<String, Object> params) {
    String queryString = "";
    int i = 0;
    for (String param : params.keySet()) {
      // Only the first entry skips the '&' and is not passed through toSafeString, so a null first
      // value appears as the text "null".
      if (++i == 1)
        queryString += param + "=" + (params.get(param));
      else
        queryString += "&" + param + "=" + toSafeString(params.get(param));
    }
    return queryString;
  }

  public static void showResourceToast(Context context, int rid) {
    Toast.makeText(context, rid, Toast.LENGTH_SHORT).show();
  }

  public static void showToastIfNotEmpty(Context context, String text) {
    if (!isEmpty(text))
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  public static boolean isEmpty(CharSequence str) {
    return str == null || str.length() == 0;
  }

  /**
   * Unlike isEmpty, treats whitespace-only text as blank: "  " is blank but not empty.
   */
  public static boolean isBlank(String str) {
    return str == null || str.trim().length() == 0;
  }
}
