/*
 * Provides static helpers shared across the app: bit-flag arithmetic, map-app route URIs, coupon
 * colours, device and network queries, a strictly increasing message id, and text and image
 * handling for chat content shown as HTML. For chat content, escapeText and formatText prepare
 * typed text for Html.fromHtml, and extractImagePaths lists the image sources in it.
 * createImageGetter resolves those sources through imageName to files under
 * FileNameUtil.getUserDir, falling back to a placeholder and one background download. The only
 * shared state is lastSeq, which createSeq updates atomically.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Html;

import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.PrefsStore;
import com.misavan.jiebuy.im.ImageDownloader;
import com.misavan.slowjournalism.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device, app and formatting helpers.
 */
public class AppUtils {

	private static final String IMAGE_TAG = "{$USER_IMAGE_PATH$}";
	/**
	 * Group 1 captures the whole src value that starts with the tag, up to the closing quote. The
	 * tag's $ and braces are escaped because they are regex metacharacters.
	 */
	private static final Pattern IMAGE_SRC = Pattern.compile("src=\"(\\{\\$USER_IMAGE_PATH\\$\\}[^\"]*)\"");
	/**
	 * Holds the last id handed out by createSeq and is shared by all threads. It starts at 0, so
	 * the first id is simply the current time.
	 */
	private static final AtomicLong lastSeq = new AtomicLong();

	// ---- bit flags (icons of shops/goods, relation states of users) ----

	/** Whether bit number index (0 = lowest) is set. */
	public static boolean isFlagSet(int flags, int index) {
		// index should be 0 to 31, because Java masks an int shift count to five bits, so index 32
		// tests bit 0 again. Example: flags 5 (binary 101) with index 2 gives true.
		return (flags & (1 << index)) != 0;
	}

	public static int setFlag(int flags, int index) {
		// Example: setFlag(5, 1) gives 7. Setting a bit that is already set leaves flags
		// unchanged.
		return flags | (1 << index);
	}

	public static int clearFlag(int flags, int index) {
		// Example: clearFlag(7, 0) gives 6.
		return flags & ~(1 << index);
	}

	// ---- navigation ----

	/**
	 * Route URI from the start to the destination for Intent.getIntent: mode 1 the AMap app, mode 2
	 * Baidu Map (coordinates given as gcj02, as AMap gives them); "" for other modes.
	 */
	public static String buildNavigationUri(int mode, double startLat, double startLng, String startName,
			double endLat, double endLng, String endName, String city) {
		if (mode == 1) {
			// Names are URL-encoded so that spaces or & inside them cannot break the query.
			// Coordinates are appended as Java prints doubles.
			return "androidamap://route?sourceApplication=jiebuy&slat=" + startLat + "&slon=" + startLng
					+ "&sname=" + urlEncode(startName) + "&dlat=" + endLat + "&dlon=" + endLng + "&dname="
					+ urlEncode(endName) + "&dev=0&t=2";
		} else if (mode == 2) {
			// The | and : separators inside origin and destination stay unencoded; only the names
			// and the city are encoded. The #Intent;...;end tail carries the scheme and target
			// package.
			return "intent://map/direction?origin=latlng:" + startLat + "," + startLng + "|name:"
					+ urlEncode(startName) + "&destination=latlng:" + endLat + "," + endLng + "|name:"
					+ urlEncode(endName) + "&mode=walking&region=" + urlEncode(city)
					+ "&coord_type=gcj02&src=jiebuy#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
		}
		return "";
	}

	private static String urlEncode(String text) {
		try {
			// null becomes "", so a missing name gives an empty parameter instead of the text
			// "null". URLEncoder turns spaces into +.
			return text == null ? "" : URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch is not expected to run.
			return "";
		}
	}

	/** Whether an app with this package name is installed on the phone. */
	public static boolean isAppInstalled(String packageName) {
		Context context = JApplication.getInstance();
		if (context == null || packageName == null)
			return false;
		try {
			// Only the exception matters here; the returned package info is not used.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ---- coupon colours: one colour per rate band ----

	/** Text/badge colour for a cash coupon rate in percent: red from 50, orange from 30, amber from 10, else green. */
	public static int getCouponColor(Context context, int rate) {
		// Bands are tested from the highest down, so a rate of exactly 50 stops at the first test.
		// The context parameter is not used.
		if (rate >= 50)
			return 0xFFE8403A;
		if (rate >= 30)
			return 0xFFFF7F00;
		if (rate >= 10)
			return 0xFFF5A623;
		return 0xFF5BB85D;
	}

	/** Rounded badge in getCouponColor's colour. */
	public static Drawable getCouponBackground(Context context, int rate) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getCouponColor(context, rate));
		// The 3 dp radius is converted to pixels for the current screen density.
		drawable.setCornerRadius(DisplayUtils.dpToPx(context, 3));
		return drawable;
	}

	// ---- app and device ----

	/** versionName of this app from the package manager; "" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** Height of the system status bar in pixels, 0 when the system does not define it. */
	public static int getStatusBarHeight(Context context) {
		// The dimension is looked up by name in the framework's resources. getIdentifier returns 0
		// when no such resource exists.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a network that is connected counts, not one still connecting. No active network
		// gives false.
		return info != null && info.isConnected();
	}

	/** The phone's IPv4 address on the WiFi as "a.b.c.d"; null when WiFi has no address. */
	public static String getLocalIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0)
			return null;
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
	}

	/** Login id of the saved current user, null when nobody is logged in. */
	public static String getAccount(Context context) {
		// The saved user info is loaded only when the new store has no current user yet.
		PrefsStore store = new PrefsStore();
		if (store.getCurrentUser() == null)
			store.loadUserInfo(context);
		UserInfo user = store.getCurrentUser();
		return user == null ? null : user.getLoginId();
	}

	// ---- formatting ----

	/** "850m" below 1000 m, else kilometres with one decimal, e.g. "1.5km". */
	public static String formatDistance(long meters) {
		if (meters < 1000)
			return meters + "m";
		// Locale.US keeps a dot as the decimal separator whatever the device locale. Example: 1549
		// m gives "1.5km", 999 m gives "999m", and negative values stay in metres.
		return String.format(Locale.US, "%.1fkm", meters / 1000.0);
	}

	/** A new id for an outgoing message: the current milliseconds, strictly increasing. */
	public static long createSeq() {
		// This is a compare-and-set loop: if another thread changed lastSeq between the read and
		// the write, the attempt is repeated with the new value.
		while (true) {
			long last = lastSeq.get();
			// last + 1 keeps ids strictly increasing even when two calls fall in the same
			// millisecond or the clock moves back. Example: last 1000 with clock 1000 gives 1001.
			long next = Math.max(last + 1, System.currentTimeMillis());
			if (lastSeq.compareAndSet(last, next))
				return next;
		}
	}

	public static void deleteFile(String dir, String fileName) {
		if (dir == null || fileName == null)
			return;
		File file = new File(dir, fileName);
		// Only a regular file is deleted; a directory or a missing path is left alone. The result
		// of delete is not checked.
		if (file.isFile())
			file.delete();
	}

	/** Escapes typed text for chat content, which is shown through Html.fromHtml. */
	public static String escapeText(String text) {
		if (text == null)
			return "";
		// & must be replaced first, or the &lt; produced afterwards would turn into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Keeps the typed line breaks and runs of spaces when the content is shown as HTML. */
	public static String formatText(String text) {
		if (text == null)
			return "";
		// \r\n is collapsed first so a Windows line break becomes one <br>, not two. Each pair of
		// spaces becomes a space plus &nbsp; so HTML does not collapse them: four spaces give "
		// &nbsp; &nbsp;".
		return text.replace("\r\n", "\n").replace("\n", "<br>").replace("  ", " &nbsp;");
	}

	/** The src values of the chat images in content: "{$USER_IMAGE_PATH$}{name}.jpg,name". */
	public static List<String> extractImagePaths(String content) {
		List<String> paths = new ArrayList<String>();
		if (content == null)
			return paths;
		Matcher m = IMAGE_SRC.matcher(content);
		while (m.find()) {
			// Only sources containing a dot are kept, since imageName also needs a dot to find a
			// name.
			if (m.group(1).indexOf('.') != -1)
				paths.add(m.group(1));
		}
		return paths;
	}

	/**
	 * Image getter for chat text: a source "{$USER_IMAGE_PATH$}{name}.jpg,..." is read from
	 * name.jpg in the user's chat image folder. When that file is missing a placeholder is shown
	 * and, if the picture is known in picCache, it is downloaded once.
	 */
	public static Html.ImageGetter createImageGetter(final Context context, final String loginId,
			final Map<String, PicSteadVO> picCache) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable icon = null;
				String name = imageName(source);
				// Without a recognised name or a user there is no local file to look for, so only
				// the placeholder is used.
				if (name != null && loginId != null) {
					String localPath = FileNameUtil.getUserDir(loginId) + name + ".jpg";
					// Sampling divides only by powers of two, so scaleBitmap then fits the decoded
					// image inside 400 x 250.
					Bitmap bitmap = BitmapUtils.decodeFileScaled(context, localPath, 400, 250);
					if (bitmap != null) {
						icon = BitmapUtils.toDrawable(BitmapUtils.scaleBitmap(bitmap, 400, 250));
					} else {
						PicSteadVO pvo = picCache == null ? null : picCache.get(name);
						// Setting the downing flag before queuing means repeated getDrawable calls
						// for the same name, for example when the text is rendered again, queue
						// the download only while the flag is still clear.
						if (pvo != null && !pvo.isDowning()) {
							pvo.setDowning(true);
							TaskExecutor.execute(new ImageDownloader(pvo.getFileImg(), localPath, 2));
						}
					}
				}
				if (icon == null)
					icon = context.getResources().getDrawable(R.drawable.start);
				if (icon != null)
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				return icon;
			}
		};
	}

	/** "name" out of "{$USER_IMAGE_PATH$}{name}.jpg,..."; null for other sources. */
	private static String imageName(String source) {
		if (source == null || !source.startsWith(IMAGE_TAG))
			return null;
		String rest = source.substring(IMAGE_TAG.length());
		int dot = rest.indexOf('.');
		// A dot at position 0 means there is nothing before it, so there is no name.
		if (dot <= 0)
			return null;
		String name = rest.substring(0, dot);
		// Example: "{$USER_IMAGE_PATH$}{abc}.jpg,abc" leaves rest "{abc}.jpg,abc", with the dot at
		// 5, giving name "{abc}" and then "abc" once the braces are stripped. Braces are optional,
		// so "{$USER_IMAGE_PATH$}abc.jpg" also gives "abc".
		if (name.startsWith("{") && name.endsWith("}"))
			name = name.substring(1, name.length() - 1);
		return name.length() == 0 ? null : name;
	}
}
