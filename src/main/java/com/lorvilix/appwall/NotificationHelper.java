package com.lorvilix.appwall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

public final class NotificationHelper {
	private NotificationManager notificationManager;
	private static Context context;
	private static NotificationHelper instance;

	/**
	 * Every call overwrites the shared context used by later calls, even when the existing
	 * instance is returned. The notification manager stays bound to the first caller's context.
	 */
	public static NotificationHelper getInstance(Context context) {
		NotificationHelper.context = context;

		if (instance == null) {
			instance = new NotificationHelper(NotificationHelper.context);
		}
		return instance;
	}

	private NotificationHelper(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// With a cached image at diyImgUrl, the image stands in the icon view; the notification is
	// posted in any case.
	public final void showNotification(int id, int icon, String tickerText,
			String contentTitle, String contentText, Intent contentIntent,
			int flag, String diyImgUrl, long when) {
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.flags = flag;
		notification.when = when;

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				pendingIntent);

		// Any exception here, such as no icon view being found, only leaves the image out.
		if (!StringUtil.isEmpty(diyImgUrl)) try {
			RemoteViews contentView = notification.contentView;

			View v = View.inflate(context, contentView.getLayoutId(), null);
			ImageView customIcon = findImageView(v);

			// ImageLoader.init() must have run first, or getInstance() returns null and the image
			// is left out. A null result means the image is not cached yet; the notification is
			// then posted without the bitmap.
			BitmapDrawable bd = (BitmapDrawable) ImageLoader.getInstance()
					.loadImage(context, diyImgUrl, null);
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				contentView.setImageViewBitmap(customIcon.getId(), bitmap);
			}
		} catch (Exception e) {
		}
		notificationManager.notify(id, notification);
	}

	public final void cancelNotification(int id) {
		notificationManager.cancel(id);
	}

	/**
	 * Depth-first search, last child first, for an ImageView with id android.R.id.icon. Returns
	 * null if there is none. An ImageView passed in directly is returned whatever its id.
	 */
	private ImageView findImageView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup) view;
			int childCount = parentView.getChildCount();
			for (int i = childCount; i > 0; i--) {
				View v = parentView.getChildAt(i - 1);
				ImageView iv = findImageView(v);
				if (iv != null && iv.getId() == android.R.id.icon)
					return iv;
			}
			return null;
		} else {
			if (view instanceof ImageView) {
				return (ImageView) view;
			}
		}
		return null;
	}

}
