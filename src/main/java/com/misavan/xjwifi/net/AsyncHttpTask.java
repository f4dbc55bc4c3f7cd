/*
 * Wraps one HTTP request in a Runnable that is handed to TaskExecutor, and reports the outcome
 * through a ResultCallback. The static enqueue and postJson methods build the task, and run
 * dispatches on mode: 0 posts the params as a UTF-8 form and 1 issues a plain GET of the url. Both
 * paths take their client from HttpClientHolder, read a 200 body into an HttpResult, try JSON
 * parsing, release the response entity and finish by calling onResult. Only the POST path can
 * share cookies through CookieStorage.
 */
package com.misavan.xjwifi.net;

import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.xjwifi.model.HttpResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpTask implements Runnable {
  private Map<String, Object> params;
  private ResultCallback callback;
  private String url;
  /**
   * 0 selects POST and 1 selects GET; run ignores any other value, so the callback is then never
   * called.
   */
  private int mode = 0;
  /**
   * Nothing in this class changes it, so it stays 0 and every body built below goes through
   * parseJson.
   */
  private int parseFlag = 0;

  /**
   * Only the six-argument constructor sets these two flags. sendCookies installs the CookieStorage
   * store on the client before a POST, and saveCookies copies the client's store back into
   * CookieStorage afterwards.
   */
  private boolean saveCookies = false;
  private boolean sendCookies = false;
  /**
   * Always true here: a POST that gets a 200 with a Set-Cookie header records the cookie's
   * name=value part on the result.
   */
  private boolean readSetCookie = true;

  private HttpResult result;

  private AsyncHttpTask(int mode, String url, Map<String, Object> params, ResultCallback callback) {
    this.params = params;
    this.callback = callback;
    this.url = url;
    this.mode = mode;
  }

  private AsyncHttpTask(int mode, String url, Map<String, Object> params, boolean saveCookies, 
      boolean sendCookies, ResultCallback callback) {
    this.params = params;
    this.callback = callback;
    this.url = url;
    this.mode = mode;
    this.saveCookies = saveCookies;
    this.sendCookies = sendCookies;
  }

  @Override
  public void run() {
    if (this.mode == 0) {
      executePost();
    } else if (this.mode == 1) {
      executeGet();
    } 
  }

  public static void enqueue(int mode, String url, Map<String, Object> params, ResultCallback cb) {
    TaskExecutor.execute(new AsyncHttpTask(mode, url, params, cb));
  }

  public static void enqueue(int mode, String url, Map<String, Object> params, boolean setCookie, boolean sendCookie, 
      ResultCallback cb) {
    TaskExecutor.execute(new AsyncHttpTask(mode, url, params, setCookie, sendCookie, cb));
  }

  /**
   * Adds json and noPrefix entries to the caller's own map, so params must be non-null and
   * mutable, and both entries are sent as form fields with the text true. Cookies are neither sent
   * nor saved.
   */
  public static void postJson(String url, Map<String, Object> params, final ResultCallback cb) {
    params.put("json", true);
    params.put("noPrefix", true);      
    TaskExecutor.execute(new AsyncHttpTask(0, url, params, cb));
  }

  // post method
  private void executePost() {
    result = null;
    int code = 200;
    HttpResponse response = null;
    try {
      // The cast is needed for the cookie-store setters below; a client of any other type throws
      // here, ends in the catch and yields a null result.
      DefaultHttpClient client = (DefaultHttpClient)HttpClientHolder.getClient();
      HttpUriRequest request = createPostRequest(url, params);
      // The stored cookie store is installed before execute so its cookies go out with this
      // request; a null store leaves the client's own store in place.
      if (sendCookies) {
        CookieStore store = CookieStorage.getCookieStore();
        if (store != null) {
          client.setCookieStore(store);
        }
      }
      response = client.execute(request);
      if (saveCookies) {
        CookieStorage.setCookieStore(client.getCookieStore());
      }
      BufferedReader rd = null;
      code = response.getStatusLine().getStatusCode();
      // Only a 200 builds a result; any other status reaches the callback as null, the same as an
      // exception does.
      if (code == 200) {
        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuilder rlt = new StringBuilder();
        // readLine strips line breaks, so a multi-line body is joined into one line; the reader
        // decodes with the platform default charset.
        String line = rd.readLine();
        while (line != null) {
          rlt.append(line);
          line = rd.readLine();
        }
        String body = rlt.toString();
        result = new HttpResult(body);
        // Only the first Set-Cookie header is used, cut at its first semicolon, e.g.
        // JSESSIONID=abc; Path=/ becomes JSESSIONID=abc. That value can be passed back under the
        // JSESSIONID key and is then sent as the Cookie header.
        if (readSetCookie && response.getFirstHeader("Set-Cookie") != null) {
          String cookie = response.getFirstHeader("Set-Cookie").getValue();
          int semi = cookie.indexOf(";");
          String JSESSIONID = semi >= 0 ? cookie.substring(0, semi) : cookie;
          result.setCookie(JSESSIONID);
        }
        if (result != null && parseFlag == 0) {
          result.parseJson();
        }
      }
      if (rd != null) rd.close();
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    } finally {
      // Consuming the entity releases the connection for every outcome, including a non-200 status
      // whose body was never read.
      if (response != null && response.getEntity() != null) {
        try {
          response.getEntity().consumeContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Running in finally means the callback fires once per POST, whether the request succeeded
      // or threw; unlike in executeGet, callback must be non-null here.
      callback.onResult(result);
    }
  }

  private HttpUriRequest createGetRequest(String url) {
    return new HttpGet(url);
  }

  // post method
  private HttpUriRequest createPostRequest(String url, Map<String, Object> params) {
    // Each value is turned into a form field with toString, so a null value throws; executePost
    // catches that and reports a null result.
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    if (params != null) {
      for (String key : params.keySet()) {
        nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
      }
    }
    UrlEncodedFormEntity uee = null;
    try {
      uee = new UrlEncodedFormEntity(nvps, "UTF-8");
      HttpPost p = new HttpPost(url);
      p.addHeader("charset", "UTF-8");            
      // A JSESSIONID entry is sent verbatim as the Cookie header, and it is also sent as an
      // ordinary form field.
      if(params != null && params.get("JSESSIONID")!=null)
           p.addHeader("Cookie", params.get("JSESSIONID").toString());
      p.setEntity(uee);   
      return p;
    } catch (UnsupportedEncodingException e) {
      e.getMessage();
    }    
    return null;
  }

  // get method
  public void executeGet() {
    result = null;
    int code = 200;
    BufferedReader rd = null;
    HttpResponse response = null;
    try {
      StringBuilder rlt = new StringBuilder();
      HttpClient client = HttpClientHolder.getClient();
      HttpUriRequest request = createGetRequest(url);
      response = client.execute(request);
      code = response.getStatusLine().getStatusCode();
      if (code == 200) {
        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String line = rd.readLine();
        while (line != null) {
          rlt.append(line);
          line = rd.readLine();
        }
      }
      String body = rlt.toString();
      if (callback != null) {
        result = new HttpResult(body);
        if (result != null && parseFlag == 0) {
          result.parseJson();
        }
        if (rd != null) rd.close();
      }  
    } catch (Exception e) {
      result = null;
    } finally {
      if (response != null && response.getEntity() != null) {
        try {
          response.getEntity().consumeContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (callback != null) {
        callback.onResult(result);
      }
    }
  }

}
