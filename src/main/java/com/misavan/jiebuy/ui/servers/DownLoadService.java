/*
 * Downloads a file named in the start intent into external storage on a background thread, showing
 * progress and completion in the notification bar. onStartCommand reads the URL and type, posts
 * the ongoing progress notification and starts DownloadThread unless a download is already
 * running, as tracked by isIdle. The thread never touches the UI itself: it posts what-codes to
 * the handler, which runs on the thread that created the service. Code 0 finishes and opens the
 * installer, 1 updates the progress bar, 2 reports failure and stops the service, and 3 shows a
 * toast. apkPath is written by the thread and read later by installApk.
 */
package com.misavan.jiebuy.ui.servers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.misavan.slowjournalism.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下載app新版本的服務
 * 
 */
@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {

	private String apkUrl;// 下载路径
	private String apkPath; // 文件保存路径
	/**
	 * Type 3 keeps the file name taken from the URL; every other value, including the default 0,
	 * saves the file as xiaojiu.apk.
	 */
	private int downloadType;// 下载类型
	private int progress;// 下载进度
	private NotificationManager notificationManager;// 通知栏管理
	/**
	 * Set false when a download starts and true in onCreate and after a finished download; while
	 * false, further start requests only show a toast.
	 */
	private boolean isIdle;// 是否空闲

	private Context context = this;
	/**
	 * Progress is reported only after it rises 5 points past the last report, so updates arrive at
	 * about 5, 10, 15 and so on rather than on every 1 KB chunk.
	 */
	private int lastReportedProgress = 0;
	// 线程结束，下载结束
	private Handler handler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			// The completion notification reuses id 0, so it replaces the progress notification,
			// and FLAG_AUTO_CANCEL removes it when tapped. stopSelf only requests the stop;
			// installApk below still runs in this call.
			case 0:
				// 创建一个通知点击时要发送的intent
				Intent notificationIntent = new Intent(context, getClass());
				// PendingIntent 将Intent封装为 PendingIntent,使其延迟发生
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.app_logo)
						.setContentTitle(
								getResources().getString(
										R.string.download_finish))
						.setContentText(
								getResources().getString(
										R.string.file_download_finish));

				builder.setContentIntent(pendingIntent);
				// 创建一个 notification对象
				Notification n = builder.build();
				n.flags = Notification.FLAG_AUTO_CANCEL;

				notificationManager.notify(0, n);

				stopSelf();
				isIdle = true;
				//安装应用
				installApk();
				break;
			// arg1 carries the percentage and obj carries the notification made at start. Its
			// RemoteViews are changed and re-posted under id 0, so the same entry updates in
			// place.
			case 1:
				int downloadProgress = message.arg1;
				Notification notification = (Notification) message.obj;
				RemoteViews view = notification.contentView;
				view.setProgressBar(R.id.progressbar, 100, downloadProgress,
						false);
				view.setTextViewText(R.id.tv_progress, "下载" + downloadProgress
						+ "%");
				notificationManager.notify(0, notification);
				break;
			// Failure removes the progress notification and stops the service after the toast.
			case 2:
				showToast(getResources().getString(R.string.download_fail));
				notificationManager.cancel(0);
				stopSelf();
				break;
			case 3:
				String toast = (String) message.obj;
				showToast(toast);
				break;
			}

		}
	};
	

	/**
	 * Keeps the notification built in onStartCommand so that every progress message can hand it
	 * back to the handler.
	 */
	private class DownloadThread extends Thread {

		private Notification notification;

		public DownloadThread(Notification notification) {
			this.notification = notification;
		}

		@Override
		public void run() {
			
			FileOutputStream fos = null;
			InputStream inputStream = null;
			if (isSdCardMounted()) {
				postToast(getResources().getString(
						R.string.start_download));

				try {
					URL url = new URL(apkUrl);
					HttpURLConnection conn = null;
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int contentLength = conn.getContentLength();
					inputStream = conn.getInputStream();
					String downloadPath = Environment.getExternalStorageDirectory().getPath()+ "/xiaojiu/";
					
					File file = new File(downloadPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// For example, with type 3 and a URL ending in "/files/a.pdf", the substring
					// after the last '/' gives apkPath = downloadPath + "a.pdf".
					if (downloadType == 3) {
						String filename = apkUrl.substring(apkUrl
								.lastIndexOf('/') + 1);
						apkPath = downloadPath+filename;
					} else {// 应用
						apkPath = downloadPath + "xiaojiu.apk";
					}
					File apkFile = new File(apkPath);

					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buffer = new byte[1024];
					int realLen;
					while ((realLen = inputStream.read(buffer)) != -1) {
						count += realLen;
						// The cast to float prevents integer division from giving 0 until the end.
						// For example, 512000 bytes of 1024000 gives 0.5 × 100 = 50.
						progress = (int) (((float) count / contentLength) * 100);
						// 下载进度
						if (progress >= lastReportedProgress + 5) {
							postToHandler(1, notification,progress);
							 lastReportedProgress = progress;
						}

						fos.write(buffer, 0, realLen);
					}
					// 通知安装
					if (realLen == -1) {
						postToHandler(0, notification,0);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				} finally {
					// Both streams are closed whether or not the download succeeded; a failure
					// while closing is only logged.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				postToast(getResources().getString(
						R.string.sdcard_error));
				handler.sendEmptyMessage(2);
				
			}
		}
	}

	/**
	 * obtainMessage takes a Message from the shared pool, so each post needs no new allocation.
	 */
	private void postToHandler(int what,Notification obj,int arg) {
		Message message = handler.obtainMessage();
		message.what=what;
		message.obj=obj;
		message.arg1=arg;
		handler.sendMessage(message);
	}
	private void startDownloadThread(Notification notification){
		 new DownloadThread(notification).start();
	}
	
	/**
	 * Toasts must be shown on the handler's thread, so the background thread sends the text as
	 * code 3 instead of calling showToast.
	 */
	private void postToast(String token) {
		Message  msg = handler.obtainMessage();
		msg.obj=token;
		msg.what=3;
		handler.sendMessage(msg);
	}
	
	/**
	 * FLAG_ONGOING_EVENT keeps the entry from being swiped away during the download. It uses a
	 * custom layout with a progress bar and a text view, and it is posted under id 0, which all
	 * later updates and the cancel share.
	 */
	private Notification createDownloadNotification(){
		// 一个专门显示下载百分比的通知
		String tickerText = getResources().getString(R.string.start_download);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.app_logo,
				tickerText, when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		notification.contentView = contentView;
		contentView.setImageViewResource(R.id.image, R.drawable.app_logo);
		contentView.setTextViewText(R.id.tv_progress, "下载0%");

		Intent notificationIntent = new Intent(context, getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		notificationManager.notify(0, notification);
		return notification;
	}
	

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns quietly if no file was saved at apkPath. FLAG_ACTIVITY_NEW_TASK is required because
	 * the activity is started from a service context rather than an activity.
	 */
	private void installApk() {
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
	public boolean isSdCardMounted(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		return true;
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isIdle = true;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing apkUrl is treated the same as a failed download: toast,
		// cancel and stop.
		if (intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			downloadType = intent.getIntExtra("type", 0);// 不存在下载应用
			if (apkUrl!=null) {
				if (isIdle) {
					isIdle = false;
					Notification notification = createDownloadNotification();
					startDownloadThread(notification);
				}else {
					showToast(getResources().getString(R.string.task_exist));
				}
			}else{
				handler.sendEmptyMessage(2);
			}
		}else{
			handler.sendEmptyMessage(2);
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
