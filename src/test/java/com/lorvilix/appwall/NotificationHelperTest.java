/*
 * Tests NotificationHelper by reading posted notifications back from the shadow of the exact
 * manager it uses. Images are supplied through ImageLoader. A prefetched URL ends up in the
 * content view's icon. An uncached URL is left out while its download starts. A broken loader
 * still lets the notification post, just without the image.
 */
package com.lorvilix.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationHelperTest {
	private static final int ICON = android.R.drawable.ic_dialog_info;
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationHelper helper;
	private ShadowNotificationManager posted;

	@Before
	public void setUp() throws Exception {
		ImageLoader.init();
		helper = NotificationHelper.getInstance(app);
		// The helper keeps the manager of the first context it was given.
		Field manager = NotificationHelper.class.getDeclaredField("notificationManager");
		// The field is private, so reflection is the only way to reach the manager the helper
		// actually posts to; notifications are looked up through its shadow.
		manager.setAccessible(true);
		posted = shadowOf((NotificationManager) manager.get(helper));
	}

	private Notification show(int id, String imageUrl) {
		// Only the id and the image URL vary between tests; the result is read back by id from the
		// captured manager.
		helper.showNotification(id, ICON, "ticker", "title", "text", new Intent(), 0, imageUrl, 1000L);
		return posted.getNotification(id);
	}

	@Test
	public void showNotificationPutsTheCachedImageInTheIconView() throws Exception {
		try (PngServer server = new PngServer(40, 30)) {
			String url = server.url("/img.png");
			boolean[] loaded = new boolean[1];
			// Prefetching makes the image already cached by the time the notification is built.
			ImageLoader.getInstance().loadImage(app, url, (drawable, u) -> loaded[0] = true);
			PngServer.idleUntil(() -> loaded[0]);

			Notification notification = show(1, url);
			assertEquals(ICON, notification.icon);
			assertEquals("ticker", notification.tickerText);
			assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// Inflates the RemoteViews into a throwaway parent so the icon view the helper filled
			// can be inspected.
			ImageView icon = notification.contentView.apply(app, new FrameLayout(app))
					.findViewById(android.R.id.icon);
			assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void notificationWithoutImageUrlIsPostedAndCancelled() {
		assertEquals(ICON, show(2, null).icon);
		helper.cancelNotification(2);
		assertNull(posted.getNotification(2));
	}

	@Test
	public void failureWhileSettingTheImageOnlyLeavesItOut() throws Exception {
		Field instance = ImageLoader.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulling the singleton field makes the image step inside showNotification fail; the
		// notification must still post with its icon.
		instance.set(null, null);
		assertEquals(ICON, show(5, "http://localhost/img.png").icon);
	}

	@Test
	public void uncachedImageIsLeftOutAndItsFetchStarts() throws Exception {
		try (PngServer server = new PngServer(40, 30)) {
			String url = server.url("/img.png");
			assertEquals(ICON, show(4, url).icon);
			// The URL is pending, which shows showNotification started the fetch without waiting
			// for it.
			assertTrue(ImageLoader.getInstance().pendingQueues.containsKey(url));
		}
	}
}
