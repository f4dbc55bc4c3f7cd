/*
 * Performs one HTTP request on the calling thread and returns its HttpResult directly, or null on
 * failure. The static helpers each pick a constructor that fixes mode (0 is a POST form, 1 is a
 * GET) and parseFlag (0 parses the body as JSON, 1 keeps the raw text), and execute then
 * dispatches on mode. The POST steps match the asynchronous variant. The GET path can turn
 * redirect following off, and in that case a 301 or 302 is reported by its Location header instead
 * of a body.
 */
package com.misavan.xjwifi.net;

import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.xjwifi.model.HttpResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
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

public class SyncHttpTask {
  private Map<String, Object> params;
  private String url;
  /**
   * 0 is POST and 1 is GET; execute returns null for any other value.
   */
  private int mode = 0;
  private int timeout = 10000;
  private boolean followRedirects = true;
  private boolean enabled = true;
  /**
   * With 0, a 200 body goes through parseJson; any other value keeps only the raw body, and
   * getJson stays null.
   */
  private int parseFlag = 0;

  /**
   * No constructor sets these, so they stay false and the cookie-store steps in executePost are
   * skipped.
   */
  private boolean saveCookies = false;
  private boolean sendCookies = false;

  private HttpResult result;

  public SyncHttpTask(int mode, String url, Map<String, Object> params) {
    this.params = params;
    this.url = url;
    this.mode = mode;
  }

  public SyncHttpTask(int mode, String url, Map<String, Object> params, boolean followRedirects) {
    this.params = params;
    this.url = url;
    this.mode = mode;
    this.followRedirects = followRedirects;
  }

  /**
   * Note the argument order: parseFlag comes before mode. For example, (1, 0, url, params) is a
   * raw, unparsed POST.
   */
  public SyncHttpTask(int parseFlag, int mode, String url, Map<String, Object> params) {
    this.params = params;
    this.url = url;
    this.mode = mode;
    this.parseFlag = parseFlag;
  }

  public HttpResult execute() {
    if (mode == 0) {
      return executePost();
    } else if (mode == 1) {
      return executeGet();
    } else {
      return null;
    }
  }

  /**
   * Posts with parseFlag 0, so the body is parsed; unlike the asynchronous postJson, it adds no
   * entries to params.
   */
  public static HttpResult postJson(String url, Map<String, Object> params) {
    return new SyncHttpTask(0, url, params).execute();
  }

  /**
   * parseFlag 1 and mode 0 give a POST whose body is returned as unparsed text.
   */
  public static HttpResult postRaw(String url, Map<String, Object> params) {
    return new SyncHttpTask(1, 0, url, params).execute();
  }

  /**
   * A GET never sends params, since createGetRequest uses only the url, so any query has to be
   * part of the url itself.
   */
  public static HttpResult getRaw(String url, Map<String, Object> params) {
    return new SyncHttpTask(1, 1, url, params).execute();
  }
  
  /**
   * Keeps parseFlag at 0. Passing false makes a 301 or 302 come back as a result that holds only
   * the Location.
   */
  public static HttpResult getWithRedirect(String url, Map<String, Object> params, boolean followRedirects) {
    return new SyncHttpTask(1, url, params, followRedirects).execute();
  }

  // post method
  private HttpResult executePost() {
    result = null;
    int code = 0;
    HttpResponse response = null;
    try {
      DefaultHttpClient client = (DefaultHttpClient)HttpClientHolder.getClient();
      HttpUriRequest request = createPostRequest(url, params);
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
      // Any status other than 200 returns null, as an exception does.
      if (code == 200) {
        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuilder rlt = new StringBuilder();
        String line = rd.readLine();
        while (line != null) {
          rlt.append(line);
          line = rd.readLine();
        }
        String body = rlt.toString();
        result = new HttpResult(body);
        if (result != null && parseFlag == 0) {
          result.parseJson();
        }
      }
      if (rd != null) rd.close();
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    } finally {
      if (response != null && response.getEntity() != null) {
        try {
          response.getEntity().consumeContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  private HttpUriRequest createGetRequest(String url) {
    return new HttpGet(url);
  }

  private HttpUriRequest createPostRequest(String url, Map<String, Object> params) {
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    if (params != null) {
      for (String key : params.keySet()) {
        // A null value in params throws here, and executePost turns that into a null result.
        nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
      }
    }
    UrlEncodedFormEntity uee = null;
    try {
      uee = new UrlEncodedFormEntity(nvps, "UTF-8");
      HttpPost p = new HttpPost(url);
      p.addHeader("charset", "UTF-8");            
      // The JSESSIONID entry becomes the raw Cookie header and is also sent as a form field.
      if(params != null && params.get("JSESSIONID")!=null)
           p.addHeader("Cookie", params.get("JSESSIONID").toString());
      p.setEntity(uee);
      return p;
    } catch (UnsupportedEncodingException e) {
      e.getMessage();
    }    
    return null;
  }

  // get method; on a 301/302 only the Location header is kept
  public HttpResult executeGet() {
    // Starting from an empty-body result means any status other than 200, 301 or 302 returns a
    // non-null result with an empty body and null json; only an exception returns null.
    result = new HttpResult();
    HttpResponse response = null;
    try {
      StringBuilder rlt = new StringBuilder();
      HttpClient client = HttpClientHolder.getClient();
      // The parameter is written onto the client object itself, so the chosen setting stays on
      // that client for any later request that uses it.
      if (followRedirects) {
        client.getParams().setParameter("http.protocol.handle-redirects",true);
      } else {
        client.getParams().setParameter("http.protocol.handle-redirects",false);
      }
      HttpUriRequest request = createGetRequest(url);
      response = client.execute(request);
      int code = response.getStatusLine().getStatusCode();
      // When following is off, the redirect response arrives here. Each Location header overwrites
      // the previous one, so the last is kept, and the body stays empty.
      if (code == 301 || code == 302) {
        Header[] headers = response.getHeaders("Location");
        for (Header header : headers) {
          AuthLogger.debug("call", "ChinaNet http://www.baidu.com result" + header.getName() + "--" + header.getValue());
          String sLocation = header.getValue();
          if (sLocation != null) {
            result.setLocation(sLocation);
          }
        }
      } else if (code == 200){
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String line = rd.readLine();
        while (line != null) {
          rlt.append(line);
          line = rd.readLine();
        }
        String body = rlt.toString();
        result.setBody(body);
        // JSON is parsed only on a 200 here, whereas the asynchronous GET parses whatever body it
        // built.
        if (result != null && parseFlag == 0) {
          result.parseJson();
        }
        if (rd != null) rd.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    } finally {
      // Releases the connection for every outcome, including redirects whose body is never read.
      if (response != null && response.getEntity() != null) {
        try {
          response.getEntity().consumeContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

}
