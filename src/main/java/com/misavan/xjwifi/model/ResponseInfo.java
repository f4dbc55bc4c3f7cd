/*
 * Plain mutable holder for a numeric code and four text fields describing a response. Setters
 * overwrite without any checks, and until they are called the code reads 0 and the strings read
 * null.
 */
package com.misavan.xjwifi.model;

public class ResponseInfo {
  private int code;
  private String name;
  private String url;
  private String description;
  private String extra;
  
  public int getCode() {
    return code;
  }
  public void setCode(int code) {
    this.code = code;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getName() {
    return name;
  }
  public void setUrl(String url) {
    this.url = url;
  }
  public String getUrl() {
    return url;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public String getDescription() {
    return description;
  }
  public void setExtra(String extra) {
    this.extra = extra;
  }
  public String getExtra() {
    return extra;
  }

}
