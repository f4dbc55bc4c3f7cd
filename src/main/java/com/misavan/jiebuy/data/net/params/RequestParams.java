/*
 * A string-to-string parameter map whose putIfNotNull drops null values, stores others as
 * toString(), and returns the map for chaining.
 */
package com.misavan.jiebuy.data.net.params;

import java.util.HashMap;

public class RequestParams extends HashMap<String,String>{
    public RequestParams putIfNotNull(String key,Object value){
        if(value != null){
            put(key,value.toString());
        }
        return this;
    }
}
