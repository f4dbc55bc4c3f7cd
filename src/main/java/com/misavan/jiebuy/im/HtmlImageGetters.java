/*
 * Builds an Html.ImageGetter that ignores the img source and always draws the image of one chat
 * message. It decodes the message's local media file at half resolution and scales it to 400 by
 * 250; if that file can't be decoded it returns a placeholder drawable and, once per cache entry,
 * queues a download of the remote file into that local path.
 */
package com.misavan.jiebuy.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.util.BitmapUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;

import java.util.Map;

public class HtmlImageGetters {
	public static Html.ImageGetter createImageGetter(final Context context,
			final ChatMessage msg, final Map<String, PicSteadVO> picCache) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable icon = context.getResources().getDrawable(R.drawable.start);

				if (msg.getMediaPath() != null && !msg.getMediaPath().equals("")) {
					// 当本地存在时直接显示否则开始下载原图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves each side, so a 1600x1000 file decodes to 800x500
					// before scaling.
					options.inSampleSize = 2;
					Bitmap bit = BitmapFactory.decodeFile(msg.getMediaPath(), options);
					if (bit != null) {
						icon = BitmapUtils.toDrawable(BitmapUtils
								.scaleBitmap(bit, 400, 250));
					} else {
						// 存在于缓存中并且未在下载
						PicSteadVO pvo = picCache.get(msg.getMediaPath());
						// Setting the flag before queueing stops later calls for the same path
						// from queueing a second download while it stays true.
						if (pvo != null && !pvo.isDowning()) {
							pvo.setDowning(true);
							ImageDownloader downloadTask = new ImageDownloader(pvo.getFileName(), msg.getMediaPath(), 2);
							TaskExecutor.execute(downloadTask);
						}
					}
				}
				
				// Bounds set to the intrinsic size give Html the drawable's full size for layout.
				if(icon != null)icon.setBounds(0, 0, icon.getIntrinsicWidth(),
						icon.getIntrinsicHeight());
				return icon;
			}
		};

		return imgGetter;
	}
}
