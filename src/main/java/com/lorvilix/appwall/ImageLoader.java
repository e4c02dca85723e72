/*
 * Loads images by URL through three levels: a map of weak bitmap references, a disk file at
 * ApkStorage.getCachePath, and a download on one background thread. loadImage returns a drawable
 * at once when memory or disk holds the image. Otherwise it queues the callback under the URL and,
 * for the first request only, submits an ImageFetchTask. ImageLoaderHandler later fills the memory
 * map and drains the queue. init() must run before getInstance() returns a loader.
 */
package com.lorvilix.appwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	private ExecutorService executor;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the loader must be
	 * built on a thread that has one, such as the main thread.
	 */
	Handler handler = new ImageLoaderHandler(this);
	/**
	 * Maps URL to a weak reference; cleared entries make loadImage read the disk file again.
	 */
	ConcurrentHashMap memoryCache;
	/**
	 * Maps URL to waiting callbacks; a present key means a fetch for that URL is already
	 * submitted.
	 */
	ConcurrentHashMap pendingQueues;
	private static ImageLoader instance = null;

	public ImageLoader() {
		pendingQueues = new ConcurrentHashMap();
		executor = Executors.newSingleThreadExecutor();
		memoryCache = new ConcurrentHashMap();
	}

	public static void init() {
		instance = new ImageLoader();
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public static Bitmap decodeSampledBitmap(Context context, String path) {
		File file = new File(path);
		if(!file.exists()){
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		int inSampleSize = 1;
		int width = opts.outWidth;
		int height = opts.outHeight;
		ScreenSize screenSize = DeviceInfo.getScreenSize(context);

		// Halves while both halves still exceed the screen; a 3000x4000 image on a 720x1280 screen
		// halves once (1500x2000), then stops because 1000 is not above 1280, giving inSampleSize
		// 2.
		while ((width / 2 > screenSize.width) && (height / 2 > screenSize.height)) {
			width /= 2;
			height /= 2;
			inSampleSize <<= 1;
		}

		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		
		Bitmap bitmap = null;
		file = new File(path);
		// A file that exists but cannot be decoded is deleted, so a later request downloads it
		// afresh.
		if ((file.exists()) && (bitmap = BitmapFactory.decodeFile(path, opts)) == null) {
			file.delete();
		}

		return bitmap;
	}

	public final Drawable loadImage(Context context, String url, ImageCallback cb) {
		String filename = ApkStorage.getCachePath(context, "/adfeiwo/appwall/image", url);
		Bitmap bitmap = null;

		WeakReference ref = (WeakReference) this.memoryCache.get(url);

		if (ref != null) {
			bitmap = (Bitmap) ref.get();
		}
		try {
			if (bitmap == null) {
				bitmap = decodeSampledBitmap(context, filename);
			}
		} catch (Exception e) {
			Log.d("APPWALL", e.toString());
		}
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}

		// An in-flight fetch only gains another callback; no second task is started and null is
		// returned.
		if (this.pendingQueues.containsKey(url)) {
			Queue queue = (Queue) this.pendingQueues.get(url);

			if (cb != null) {
				queue.add(cb);
			}
		} else {
			Queue queue = new ConcurrentLinkedQueue();

			pendingQueues.put(url, queue);
			if (cb != null) {
				queue.add(cb);
			}

			executor.submit(new ImageFetchTask(this, context, url));

			return null;
		}
		return null;
	}

	static void downloadToCache(ImageLoader loader, Context context, String url) {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		String targetFile = ApkStorage.getCachePath(context, "/adfeiwo/appwall/image", url);
		// Data goes to a timestamped temp file that is renamed into place only after the full
		// copy, so a partial download never appears at the path the decoder reads.
		File temp = new File(targetFile + "." + System.currentTimeMillis() + ".temp");
		File targetFileObject = new File(targetFile);
		// An existing cache file skips the network entirely.
		if (targetFileObject.exists()) {
			return;
		}

		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			// Connecting and reading each give up after 5 seconds, ending in the silent catch
			// below.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();

			final InputStream in = conn.getInputStream();
			fos = new FileOutputStream(temp);
			final byte[] buffer = new byte[1024];
			for (int count = 0; (count = in.read(buffer)) != -1;) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();

			temp.renameTo(targetFileObject);
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close(); 
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
