/*
 * Downloads a file by id over HTTP, streams it to disk, and reports the outcome through a Handler.
 * The constructors set the file id, the target path, and either an activity or a numeric file
 * type. run calls download, which builds the request URL from the current user's session, picks
 * the output file, copies the stream, and then posts a state code to the handler. State 1
 * refreshes the activity's bitmap, 2 fires SocketContext's ready listener and 3 fires its close
 * listener; which code is sent depends only on fileType.
 */
package com.misavan.jiebuy.data.net.request;

import android.os.Handler;
import android.os.Message;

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

public class FileDownloader implements Runnable {

    private DataManager userManager = new DataManager();
    private String fileId;
    private String savePath;
    /**
     * Defaults to 0, so downloads built with the activity constructor end with state 1.
     */
    private int fileType = 0;
    private SurfaceViewActivity activity;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the downloader, so
     * handleMessage runs there and not on the download thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    // activity is null for the two type-based constructors, so state 1 from them
                    // has no effect.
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
                    break;
            }
        }
    };

    private void sendState(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);

    }

    public FileDownloader(String fileId, String savePath, SurfaceViewActivity activity) {
        this.fileId = fileId;
        this.savePath = savePath;
        this.activity = activity;
    }

    public FileDownloader(String fileId, String savePath, int fileType) {
        this.fileId = fileId;
        this.savePath = savePath;
        this.fileType = fileType;
    }


    /**
     * Uses the message content as the file id, its media path as the save path and its message
     * type as fileType.
     */
    public FileDownloader(ChatMessage chatMessage) {
        this.fileId = chatMessage.getContent();
        this.savePath = chatMessage.getMediaPath();
        this.fileType = chatMessage.getMsgType();
    }

    public void download(String fileId) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fout = null;
        StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:8878/cimls/service/UserFileDownload?sessionId=");
        // When no user is logged in, the session id sent is "0".
        urlBuffer.append(userManager.getCurrentUser() != null ? userManager.getCurrentUser().getSessionId() : "0");
        urlBuffer.append("&fileId=").append(fileId);
        try {
            URL url = new URL(urlBuffer.toString());
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // Type 76 writes directly to savePath as given. Every other type resolves savePath
            // inside a per-login images folder, or inside a shared folder when there is no current
            // user.
            if (fileType == 76) {
                fout = new FileOutputStream(savePath);
            } else {
                if (userManager.getCurrentUser() == null) {
                    fout = new FileOutputStream(resolveInside("/sdcard/xiaojiu/nouserInfo/images/", savePath));
                } else {
                    fout = new FileOutputStream(resolveInside("/sdcard/xiaojiu/"
                            + userManager.getCurrentUser().getLoginId() + "/images/", savePath));
                }
            }
            // Copies in 32 KB chunks until read reports end of stream.
            byte[] buffer = new byte[32768];
            int n;
            while ((n = is.read(buffer)) > 0) {
                fout.write(buffer, 0, n);
            }
            // The completion state follows fileType: 76 gives 2, 30 gives 3, and anything else
            // gives 1.
            if (fileType == 76) {
                sendState(2);
            } else if (fileType == 30) {
                sendState(3);
            } else {
                sendState(1);
            }
        } catch (Exception e) {
            // Errors here, including a rejected save path, are printed and the activity's loading
            // indicator is dismissed. The listeners are not notified.
            e.printStackTrace();
            if (activity != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                    }
                });
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fout != null) {
                fout.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Canonicalizes both paths and accepts only a target strictly below the base. For example,
     * with base /b/images the name "../x.jpg" resolves to /b/x.jpg and is rejected, and "."
     * resolves to the base itself and is also rejected.
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Save path outside of directory: " + name);
        }
        return target;
    }

    @Override
    public void run() {
        // Only IOExceptions raised while closing reach this catch, because download catches
        // everything else itself.
        try {
            download(fileId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
