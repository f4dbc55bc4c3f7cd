/*
 * Every path getter builds a string from baseDir and passes it through ensureDir, which creates
 * the folder with mkdirs and returns the same string, so callers can write into the result at
 * once. baseDir uses external storage unless a Context is given and that storage is not mounted;
 * then the app's internal files folder is used. Getters called without a Context always get the
 * external path.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Local file layout under the "xiaojiu" folder of the external storage:
 * cache/ (serialized lists), voice/ (.spx voice messages), and per user &lt;id&gt;/ (photos),
 * &lt;id&gt;/images/ (chat images) and &lt;id&gt;/avatar/ (avatar cache). Each getter makes its folder.
 */
public class FileNameUtil {

	private static String baseDir(Context context) {
		File root = Environment.getExternalStorageDirectory();
		// The internal files folder needs a Context, so without one the external path is kept even
		// when the storage is unmounted.
		if (context != null && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath() + "/xiaojiu/";
	}

	private static String ensureDir(String dir) {
		// The result of mkdirs is not checked; an existing folder and a failure both just return
		// dir.
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * Path of a new photo for the given user, without extension: &lt;base&gt;/&lt;userId&gt;/&lt;name&gt;.
	 * Callers append ".jpg".
	 */
	public static StringBuilder buildFileName(String name, Context context, String userId) {
		// Example: name "p1" and userId "7" give "<base>7/p1", where base ends with "/xiaojiu/".
		String dir = ensureDir(baseDir(context) + userId + "/");
		return new StringBuilder(dir).append(name);
	}

	/** Chat images of the user, ending with "/". */
	public static String getUserDir(String loginId) {
		return ensureDir(baseDir(null) + loginId + "/images/");
	}

	/** Avatar cache folder of the user, ending with "/" (BitmapLoader adds the file name). */
	public static String getAvatarFilePath(Context context, String userId) {
		return ensureDir(baseDir(context) + userId + "/avatar/");
	}

	/** Cache folder for serialized lists, ending with "/". */
	public static String getCacheDir() {
		return ensureDir(baseDir(null) + "cache/");
	}

	/** Voice messages folder, without a trailing "/" (callers add it). */
	public static String getVoiceDir() {
		String dir = ensureDir(baseDir(null) + "voice/");
		// This strips the "/" that ensureDir's path ended with, leaving ".../voice".
		return dir.substring(0, dir.length() - 1);
	}
}
