/*
 * Tests ImageLoader against a local PngServer: downloading, caching, sharing one request among
 * callers, and decoding a sampled bitmap from disk. For an uncached URL, loadImage returns null
 * and answers later through the callback. idleUntil pumps the main looper until that callback
 * arrives. Every callback's drawable and URL is recorded in calls, so the tests can count the
 * calls and inspect what each one received.
 */
package com.lorvilix.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Each entry is {drawable, url} in callback order, so tests read the arguments by index.
	 */
	private final ImageCallback callback = (drawable, url) -> calls.add(new Object[] { drawable, url });

	@Before
	public void setUp() {
		ImageLoader.init();
	}

	@Test
	public void loadImageDownloadsOnceThenAnswersAtOnce() throws Exception {
		try (PngServer server = new PngServer(40, 30)) {
			String url = server.url("/img.png");
			// An uncached URL yields null at once; the image arrives only through the callback.
			assertNull(ImageLoader.getInstance().loadImage(app, url, callback));
			PngServer.idleUntil(() -> !calls.isEmpty());

			assertEquals(1, calls.size());
			Bitmap bitmap = ((BitmapDrawable) calls.get(0)[0]).getBitmap();
			assertEquals(40, bitmap.getWidth());
			assertEquals(30, bitmap.getHeight());
			assertEquals(url, calls.get(0)[1]);

			// The second call returns the cached drawable synchronously. The request count and the
			// callback list stay unchanged, which shows there was no refetch and no extra
			// callback.
			Drawable again = ImageLoader.getInstance().loadImage(app, url, callback);
			assertEquals(40, again.getIntrinsicWidth());
			assertEquals(1, server.requests.get());
			assertEquals(1, calls.size());
		}
	}

	@Test
	public void failedDownloadCallsBackWithNullAndIsNoLongerPending() throws Exception {
		try (PngServer server = new PngServer(40, 30)) {
			String url = server.url("/missing.png");
			ImageLoader.getInstance().loadImage(app, url, callback);
			PngServer.idleUntil(() -> !calls.isEmpty());
			assertEquals(1, calls.size());
			assertNull(calls.get(0)[0]);
			// A failure must clear the pending entry; otherwise the retry below would join a dead
			// request instead of reaching the server again.
			assertFalse(ImageLoader.getInstance().pendingQueues.containsKey(url));

			ImageLoader.getInstance().loadImage(app, url, callback);
			PngServer.idleUntil(() -> calls.size() == 2);
			assertEquals(2, server.requests.get());
		}
	}

	@Test
	public void callsForAPendingUrlShareOneRequest() throws Exception {
		// The latch holds the server's handler, so the first request stays pending while the
		// second loadImage joins it.
		try (PngServer server = new PngServer(40, 30, new CountDownLatch(1))) {
			String url = server.url("/img.png");
			assertNull(ImageLoader.getInstance().loadImage(app, url, callback));
			assertNull(ImageLoader.getInstance().loadImage(app, url, callback));
			// Releasing the latch lets the single request finish, and both queued callbacks then
			// receive the drawable.
			server.release.countDown();
			PngServer.idleUntil(() -> calls.size() == 2);

			assertEquals(2, calls.size());
			assertEquals(40, ((Drawable) calls.get(1)[0]).getIntrinsicWidth());
			assertEquals(1, server.requests.get());
		}
	}

	@Test
	@Config(qualifiers = "w100dp-h100dp-mdpi")
	public void decodeSampledBitmapHalvesWhileBothHalvesExceedTheScreen() throws Exception {
		File file = new File(app.getCacheDir(), "big.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// 800 -> 400 -> 200; 100 is not above the screen's 100.
		assertEquals(200, ImageLoader.decodeSampledBitmap(app, file.getPath()).getWidth());

		File junk = new File(app.getCacheDir(), "junk.png");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("not an image".getBytes());
		}
		// A file that cannot be decoded yields null and is deleted, so the corrupt cache entry is
		// not read again.
		assertNull(ImageLoader.decodeSampledBitmap(app, junk.getPath()));
		assertFalse(junk.exists());
	}
}
