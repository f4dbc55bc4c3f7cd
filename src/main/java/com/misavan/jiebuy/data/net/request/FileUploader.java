/*
 * Uploads one local file as a multipart POST on a background task and hands the parsed reply to a
 * CimWSReturnCallback. startUpload is the only entry point: it builds an uploader from a parameter
 * map holding id, fileName and sessionId, and submits it to TaskExecutor, whose run calls upload.
 * upload posts to the given action path, strips a script wrapper from a 200 reply and wraps the
 * rest in WSReturn. Its finally block then calls the callback, passing null after an exception or
 * a non-200 status.
 */
package com.misavan.jiebuy.data.net.request;

import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.client.HttpClientFactory;
import com.misavan.jiebuy.util.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class FileUploader implements Runnable {
    private String filePath = "";
    private String toUserId = "";
    private WSReturn result;
    private String actionPath;
    private String sessionId;
    private CimWSReturnCallback callback;

    /**
     * Each value is cast to String, so a non-String value throws ClassCastException here, on the
     * caller's thread, before anything is queued.
     */
    private FileUploader(HashMap<String, Object> params, String actionPath, CimWSReturnCallback callback) {
        this.toUserId = (String) params.get("id");
        this.filePath = (String) params.get("fileName");
        this.sessionId = (String) params.get("sessionId");
        this.callback = callback;
        this.actionPath = actionPath;
    }

    public static void startUpload(HashMap<String, Object> params, String actionPath, CimWSReturnCallback callback) {
        TaskExecutor.execute(new FileUploader(params, actionPath, callback));
    }

    public void upload() {
        BufferedReader reader = null;
        try {
            // Waits half a second before the request is built.
            Thread.sleep(500);
            HttpClient httpClient = HttpClientFactory.getHttpClient();
            HttpPost httpPost = new HttpPost("http://203.0.113.10:8878/cimls/" + actionPath);
            File file = new File(filePath);
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody fileBody = new FileBody(file);
            multipartEntity.addPart("sessionId", new StringBody(this.sessionId));
            multipartEntity.addPart("sendFile", fileBody);
            // Only the UserFileUpload action adds the recipient id, the file size in bytes and the
            // noPrefix flag; other actions send just the session id and the file.
            if (actionPath.equals("service/UserFileUpload")) {
                multipartEntity.addPart("toUserId", new StringBody(this.toUserId));
                multipartEntity.addPart("fileSize", new StringBody(String.valueOf(file.length())));
                multipartEntity.addPart("noPrefix", new StringBody(String.valueOf(true)));
            }
            httpPost.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String tmp = reader.readLine();
                while (tmp != null) {
                    sb.append(tmp);
                    tmp = reader.readLine();
                }
                String xml = sb.toString();
                // Keeps the text after the first quote and drops the final character. For example,
                // var cimdataXML='<r/>' becomes <r/>.
                if (xml.startsWith("var cimdataXML='")) {
                    xml = xml.substring(xml.indexOf("'") + 1, xml.length() - 1);
                }
                result = new WSReturn(xml);
            } else {
                // Releases the connection; result stays null, so the callback receives null.
                EntityUtils.consume(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on whichever thread executed upload, after the reader is closed.
            callback.onResult(result);
        }
    }

    @Override
    public void run() {
        upload();
    }

}
