/*
 * A Runnable that downloads a chat file over HTTP from the server's file/download endpoint into a
 * local file, then reports the result through a Handler. Types 2 and 3 are written to the given
 * path; other types go under a per-user images directory. On success, type 3 calls SocketContext's
 * readyListener, type 2 its closeListener, and others refresh activity. run is meant for a worker
 * thread, while callbackHandler binds to the Looper of the thread that constructs the object.
 */
package com.misavan.jiebuy.im;

import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.activitys.chat.SurfaceViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader implements Runnable {

    private DataManager userManager = new DataManager();

    private String remotePath;

    private String fileName;

    private int fileType = 0;

    private SurfaceViewActivity activity;

    /**
     * The message's content is the remote path, mediaPath the local destination, and msgType the
     * file type.
     */
    public ImageDownloader(ChatMessage message) {
        remotePath = message.getContent();
        fileName = message.getMediaPath();
        fileType = message.getMsgType();
    }

    public ImageDownloader(String remotePath, String fileName, int type) {
        this.remotePath = remotePath;
        this.fileName = fileName;
        fileType = type;
    }

    private void sendResult(int code) {
        Message message = new Message();
        message.what = code;
        callbackHandler.sendMessage(message);
    }

    // 1 = image done, 2 = voice done, 3 = type-2 file done
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1 acts only when activity is non-null.
                    if (activity != null) {
                        activity.reloadBitmap();
                        activity.dismissLoading();
                    }
                    break;
                case 2:
                    if (SocketContext.getInstance().readyListener != null) {
                        SocketContext.getInstance().readyListener.onReady();
                    }
                    break;
                case 3:
                    if (SocketContext.getInstance().closeListener != null) {
                        SocketContext.getInstance().closeListener.onClose();
                    }
                default:
                    break;
            }
        }
    };

    public void downloadFile(String filePath) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection conn = null;
        // The sid is the current user's chatSid, or "0" when there is no user; filePath is
        // appended without encoding.
        StringBuffer path = new StringBuffer(ServerConfig.baseUrl + "file/download.json?sid=");
        path.append(userManager.getCurrentUser() != null ? userManager.getCurrentUser().getChatSid() : "0");
        path.append("&filePath=").append(filePath);
        try {
            URL url = new URL(path.toString());
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // Types 3 and 2 treat fileName as a full path. Other types keep it inside the images
            // directory through resolveInside, which throws when the name escapes it.
            if (fileType == 3 || fileType == 2) {
                os = new FileOutputStream(fileName);
            } else {
                if (userManager.getCurrentUser() == null) {
                    os = new FileOutputStream(resolveInside("/sdcard/xiaojiu/nouserInfo/images/", fileName));
                } else {
                    os = new FileOutputStream(resolveInside("/sdcard/xiaojiu/" + userManager.getCurrentUser().getLoginId()
                            + "/images/", fileName));
                }

            }
            byte[] buffer = new byte[32768];
            int readLen = 0;
            // Copies in 32 KB chunks until read returns -1 (or 0).
            while ((readLen = is.read(buffer)) > 0) {
                os.write(buffer, 0, readLen);
            }
            // Codes sent: type 3 → 2, type 2 → 3, anything else → 1.
            if (fileType == 3) {
                sendResult(2);
            } else if (fileType == 2) {
                sendResult(3);
            } else {
                sendResult(1);
            }

        } catch (Exception e) {
            // Any failure is only printed, no result code is sent, and so no listener fires.
            e.printStackTrace();
        } finally {
            // The closes can throw an IOException, which propagates to run, where it is printed.
            if (is != null) is.close();
            if (os != null) os.close();
            if (conn != null) conn.disconnect();
        }

    }

    /**
     * Both paths are canonicalized, and the target must lie strictly below base: "a.png" resolves
     * to base/a.png, while "../a.png" or an empty name throws.
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    public void run() {
        try {
            downloadFile(remotePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
