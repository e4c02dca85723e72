/*
 * Maps a URL to a file path under the app's cache directory, creating the subfolder on demand so
 * the caller can write to it directly.
 */
package com.lorvilix.appwall;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;

public final class ApkStorage {
	/**
	 * The cache file for url: the app's cache folder + dir + "/" + the url encoded into a legal
	 * file name. The folder is created when it is missing.
	 */
	public static String getCachePath(Context context, String dir, String url) {
		File folder = new File(context.getCacheDir(), dir);
		folder.mkdirs();
		try {
			// URL encoding turns '/' and ':' into %XX escapes, so the whole URL becomes a single
			// file name inside folder.
			return new File(folder, URLEncoder.encode(url, "UTF-8")).getPath();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
