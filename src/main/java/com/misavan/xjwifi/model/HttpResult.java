/*
 * Carries one HTTP response to callers: its body text, an optional redirect Location, an optional
 * trimmed cookie, and a JSON object built from the body only once parseJson is called.
 */
package com.misavan.xjwifi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {
  private JSONObject json;
  private String body;
  private String location;
  private String cookie;
  
  public HttpResult() {
    this.body = "";
  }
  
  public HttpResult(String body) {
    this.body = body;
  }
  
  public String getCookie() {
    return cookie;
  }

  public void setCookie(String cookie) {
    this.cookie = cookie;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
    
  /**
   * If the body is not valid JSON, the stack trace is printed and json keeps its previous value,
   * which is null on a fresh instance.
   */
  public void parseJson() {
    try {
      json = new JSONObject(body);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  public JSONObject getJson(){
    return this.json;
  }

}
