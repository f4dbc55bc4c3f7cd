/*
 * Posts a parameter map as a multipart form to a full URL on a background task and passes the
 * parsed reply to a WSReturnCallback. startMultipartPost builds the uploader and submits it to
 * TaskExecutor, and run calls upload. upload turns the map into parts and executes the POST. In
 * its finally block it calls the callback with a WSReturn on status 200, or with null otherwise.
 */
package com.misavan.jiebuy.data.net.request;

import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.client.HttpClientFactory;
import com.misavan.jiebuy.util.TaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class MultipartUploader implements Runnable {

    private Map<String, Object> params;
    private WSReturn result;
    private WSReturnCallback callback;
    private String url;

    private MultipartUploader(String url, HashMap<String, Object> params,
                              WSReturnCallback callback) {
        this.params = params;
        this.callback = callback;
        this.url = url;
    }

    public static void startMultipartPost(String url, HashMap<String, Object> params,
                                    WSReturnCallback callback) {
        TaskExecutor.execute(new MultipartUploader(url, params, callback));
    }

    public void upload() {
        try {
            HttpClient httpClient = HttpClientFactory.getHttpClient();
            HttpPost httpPost = new HttpPost(url);
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // The "filePath" entry becomes a file part named "files". Every other entry becomes a
            // text part from its toString, so a null value throws and the callback receives null.
            for (String key :  params.keySet()){
                if(key.equals("filePath")){
                    File file = new File(params.get(key).toString());
                    FileBody fileBody = new FileBody(file);
                    multipartEntity.addPart("files", fileBody);
                } else {
                    multipartEntity.addPart(key, new StringBody(params.get(key).toString()));
                }
            }
            httpPost.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                this.result = new WSReturn(result);
            } else {
                // Releases the connection and leaves result null.
                EntityUtils.consume(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // The callback is optional here; a null callback means the result is dropped.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public void run() {
        upload();
    }
}
