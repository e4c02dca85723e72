package com.lorvilix.appwall;

import android.graphics.drawable.Drawable;

/**
 * Told on the main thread when a pending image arrives; imageDrawable is null when the download
 * or decoding failed.
 */
public interface ImageCallback {
	void imageLoaded(Drawable imageDrawable, String imageUrl);
}
