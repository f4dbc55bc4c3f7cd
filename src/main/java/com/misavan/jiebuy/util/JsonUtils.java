/*
 * Typed getters for org.json objects that return a caller-supplied default instead of throwing.
 * Each getter checks that the object is non-null and that CommonUtils.isEmpty does not reject the
 * key, then calls the throwing getX accessor. On a JSONException it keeps the default and prints
 * the stack trace when logErrors is set. The primitive overloads delegate to the boxed ones, so
 * missing keys, wrong types and null objects all end in the default.
 */
package com.misavan.jiebuy.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * 是否打印异常，默认为true
     */
    public static boolean logErrors = true;

    /**
     * 解析JSONObject中对应节点为 double对象，如果没有对应节点，则返回默认值
     */
    public static double optDouble(JSONObject optJSONObject, String nodeName,
                                double default1) {
        // The default is boxed on the way in and the result unboxed on the way out, so on failure
        // the primitive default comes back unchanged.
        return optDoubleObject(optJSONObject, nodeName, default1);
    }

    public static int optInt(JSONObject optJSONObject, String nodeName,
                             int default1) {
        return optIntegerObject(optJSONObject, nodeName, default1);
    }

    /**
     * 解析JSONObject中对应节点为 long对象，如果没有对应节点，则返回默认值
     */
    public static long optLong(JSONObject optJSONObject, String nodeName,
                               long default1) {
        return optLongObject(optJSONObject, nodeName, default1);
    }

    /**
     * 解析JSONObject中对应节点为 Double对象，如果没有对应节点，则返回默认值
     */
    public static Double optDoubleObject(JSONObject optJSONObject,
                                         String nodeName, Double default1) {
        Double double1 = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                // getDouble coerces numeric strings, so "3.5" yields 3.5; a non-numeric value
                // throws and leaves the default.
                double1 = optJSONObject.getDouble(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }
        return double1;
    }

    /**
     * 解析JSONObject中对应节点为 integer对象，如果没有对应节点，则返回默认值
     */
    public static Integer optIntegerObject(JSONObject optJSONObject,
                                         String nodeName, Integer default1) {
        Integer long1 = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                // getInt coerces numbers and numeric strings and truncates any fraction, so 3.9
                // yields 3.
                long1 = optJSONObject.getInt(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }
        return long1;
    }

    /**
     * 解析JSONObject中对应节点为 long对象，如果没有对应节点，则返回默认值
     */
    public static Long optLongObject(JSONObject optJSONObject, String nodeName,
                               Long default1) {
        Long long1 = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                long1 = optJSONObject.getLong(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }
        return long1;
    }

    /**
     * 解析JSONObject中对应节点为 String对象，如果没有对应节点，则返回默认值
     */
    public static String optString(JSONObject optJSONObject, String nodeName,
                                   String default1) {
        String string = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                // getString converts non-string values to text, so the number 5 comes back as "5".
                string = optJSONObject.getString(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }

        return string;
    }

    /**
     * 解析JSONObject中对应节点为 JSONArray对象，如果没有对应节点，则返回默认值
     */
    public static JSONArray optJSONArray(JSONObject optJSONObject,
                                         String nodeName, JSONArray default1) {
        JSONArray jsonArray = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                // A value that is not an array throws, which leaves the default in place.
                jsonArray = optJSONObject.getJSONArray(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }
        return jsonArray;
    }

    /**
     * 解析JSONObject中对应节点为 JSONObject对象，如果没有对应节点，则返回默认值
     */
    public static JSONObject optJSONObject(JSONObject optJSONObject,
                                           String nodeName, JSONObject default1) {
        JSONObject json1 = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                json1 = optJSONObject.getJSONObject(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }
        return json1;
    }

    /**
     * 解析JSONObject中对应节点为 boolean对象，如果没有对应节点，则返回默认值
     */
    public static boolean optBoolean(JSONObject optJSONObject, String nodeName,
                                     Boolean default1) {
        // Unlike the other getters, this one assigns the default in each failure branch rather
        // than up front, with the same effect.
        boolean boolean1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {
                // getBoolean also accepts the strings "true" and "false" regardless of case.
                boolean1 = optJSONObject.getBoolean(nodeName);
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
                boolean1 = default1;
            }

        } else {
            boolean1 = default1;
        }
        return boolean1;
    }

    /**
     * 解析JSONObject中对应节点为 String[]对象，如果没有对应节点，则返回默认值
     */
    public static String[] optStringArray(JSONObject optJSONObject,
                                          String nodeName, String[] default1) {
        String[] strings = default1;
        if (optJSONObject != null && !CommonUtils.isEmpty(nodeName)) {
            try {

                // Each element is coerced to a string as it is copied into values.
                JSONArray array = optJSONObject.getJSONArray(nodeName);
                if (array != null) {
                    String[] values = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        values[i] = array.getString(i);
                    }
                    // The new array is swapped in only after every element converts, so a failure
                    // midway returns the default rather than a partial array. An empty JSON array
                    // gives an empty String[], not the default.
                    strings = values;

                }
            } catch (JSONException e) {
                if (logErrors) e.printStackTrace();
            }

        }

        return strings;

    }
}
