/*
 * Uploads one local file as a multipart POST and hands the parsed JSON reply to a callback. The
 * static upload builds a task from a params map, reading only "sid" and "fileName", and passes it
 * to TaskExecutor; run simply calls execute. execute posts the file, reads the body only on status
 * 200, and in its finally block closes the streams and calls the callback. The callback gets null
 * when anything in the try block throws; on a non-200 status result keeps its earlier value, which
 * is null for a task fresh from upload.
 */
package com.misavan.jiebuy.im;

import com.misavan.jiebuy.data.net.request.JsonCallback;
import com.misavan.jiebuy.data.net.request.JsonResponse;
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

public class FileUploadTask implements Runnable {
	
	private String uploadUrl;
	private String sid;
	private String fileName = "";
	private JsonCallback callback;
	private JsonResponse result;
	
	/**
	 * Both values are cast to String here, so a non-String value fails in the caller before any
	 * task is queued; a missing key leaves the field null, and a null fileName then fails inside
	 * execute and ends in a null result.
	 */
	private FileUploadTask(HashMap<String, Object> params, String uploadUrl, JsonCallback callback) {
		this.sid = (String) params.get("sid");
		this.fileName = (String) params.get("fileName");
		this.callback = callback;
		this.uploadUrl = uploadUrl;
	}
	
	public static void upload(HashMap<String, Object> params, String uploadUrl, JsonCallback callback) {
		FileUploadTask task = new FileUploadTask(params, uploadUrl, callback);
		TaskExecutor.execute(task);
	}

	@Override
	public void run() {
		execute();
	}

	public void execute() {
		HttpResponse httpResponse = null;
		HttpClient client = null;
		HttpPost httpPost = null;
		BufferedReader reader = null;
		try {
			// An interrupt during this half-second wait lands in the catch block, so the callback
			// gets null.
			Thread.sleep(500);
			client = HttpClientFactory.getHttpClient();
			httpPost = new HttpPost(uploadUrl + "?sid=" + sid);
			File file = new File(fileName);

			// Five parts go in the body: fixed "0" and "2" strings, the bare file name without its
			// directory, the file content, and its length in bytes as decimal text.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			StringBody groupId = new StringBody("0");
			StringBody upName=new StringBody(file.getName());
			FileBody fileData=new FileBody(file);
			StringBody fileType = new StringBody("2");
			// File.length() returns 0 for a missing file, so the size part is still built; the
			// failure comes later when the file body is written.
			StringBody fileSize = new StringBody(String.valueOf(file.length()));
			entity.addPart("groupId", groupId);
			entity.addPart("fileName", upName);
			entity.addPart("fileData", fileData);
			entity.addPart("fileType", fileType);
			entity.addPart("fileSize", fileSize);
			
			httpPost.setEntity(entity);
			httpResponse = client.execute(httpPost);
			// Any other status skips reading, so result is not replaced.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(httpResponse
						.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				// Lines are appended without separators, so line breaks in the reply are dropped
				// before parsing.
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				
				String json = builder.toString();
				result = new JsonResponse(json);
				result.parseJson();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (httpResponse != null) {
				try {
					// The response content is closed even on a non-200 reply, whose body was never
					// read.
					httpResponse.getEntity().getContent().close();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Running from finally means the callback fires once per execute, on success and on
			// failure alike.
			callback.onResult(result);
		}
	}
}
