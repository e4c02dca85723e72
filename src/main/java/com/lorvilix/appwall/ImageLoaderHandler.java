/*
 * Runs on the loader's handler thread and receives the URL and bitmap pairs posted by
 * ImageFetchTask. A non-null bitmap is cached under a weak reference and wrapped in one drawable
 * shared by all waiting callbacks. Each queued callback then gets that drawable, or null on
 * failure.
 */
package com.lorvilix.appwall;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Queue;

final class ImageLoaderHandler extends Handler {
	private ImageLoader imageLoader;

	ImageLoaderHandler(ImageLoader loader) {
		this.imageLoader = loader;
	}

	public final void handleMessage(Message msg) {
		if (msg.obj == null) {
			return;
		}

		String url = (String) ((Object[]) msg.obj)[0];
		Bitmap bitmap = (Bitmap) ((Object[]) msg.obj)[1];

		BitmapDrawable bd = null;
		if (bitmap != null) {
			this.imageLoader.memoryCache.put(url, new WeakReference(bitmap));

			bd = new BitmapDrawable(bitmap);
		}

		// Removing the queue before the callbacks run ends the in-flight state, so a later
		// loadImage for this URL starts a new fetch.
		Queue queue = (Queue) this.imageLoader.pendingQueues.remove(url);

		if (queue != null)
			for (Iterator it = queue.iterator(); it.hasNext();) {
				((ImageCallback) it.next()).imageLoaded(bd, url);
			}
	}
}
