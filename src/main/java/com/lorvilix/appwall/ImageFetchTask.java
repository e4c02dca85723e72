/*
 * Runs on ImageLoader's single worker thread. It downloads the image into the disk cache, decodes
 * it from that file and posts the URL with the bitmap to the loader's handler. The bitmap is null
 * on any failure, so queued callbacks run on the handler's thread either way.
 */
package com.lorvilix.appwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

final class ImageFetchTask implements Runnable {
	private final Context context;
	private final String imageUrl;
	private ImageLoader loader;

	ImageFetchTask(ImageLoader loader, Context context, String url) {
		this.loader = loader;
		this.context = context;
		this.imageUrl = url;
	}

	@Override
	public final void run() {
		String filename = ApkStorage.getCachePath(this.context,
				"/adfeiwo/appwall/image", imageUrl);
		Bitmap bitmap = null;

		// A failed download is only logged; decoding still runs and yields null when no cached
		// file exists.
		try {
			ImageLoader.downloadToCache(loader, context, imageUrl);
		} catch (Exception e1) {
			Log.d("APPWALL", e1.toString());
		}

		try {
			bitmap = ImageLoader.decodeSampledBitmap(context, filename);
		} catch (Exception e) {
			Log.d("APPWALL", e.toString());
		}

		// The message is sent even when bitmap is null, so waiting callbacks are always released.
		loader.handler.sendMessage(loader.handler.obtainMessage(0, new Object[] {
				imageUrl, bitmap }));
	}
}
