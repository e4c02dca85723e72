/*
 * HTTP test server on a free loopback port that serves one generated PNG, counts requests, and can
 * hold responses behind a latch. Tests build addresses with url, and pump the main looper with
 * idleUntil until callbacks arrive. try-with-resources closes the server.
 */
package com.lorvilix.appwall;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Serves a PNG of the given size on loopback at /img.png; any other path answers 404. */
final class PngServer implements AutoCloseable {
	final AtomicInteger requests = new AtomicInteger();
	final CountDownLatch release;
	private final HttpServer server;

	PngServer(int width, int height, CountDownLatch release) throws Exception {
		this.release = release;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] body = png.toByteArray();
		// Port 0 lets the OS pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request is counted before the latch wait, so a held request already shows in
			// requests.
			requests.incrementAndGet();
			try {
				// Blocks the handler until release is counted down; the two-argument constructor
				// passes a zero count, so await returns at once.
				release.await();
			} catch (InterruptedException e) {
			}
			boolean found = exchange.getRequestURI().getPath().equals("/img.png");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	PngServer(int width, int height) throws Exception {
		this(width, height, new CountDownLatch(0));
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Idles the main looper until done holds, for at most five seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms make the five-second cap; on timeout the loop just ends, leaving the
		// caller's asserts to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Runs the tasks queued on the main looper so that posted callbacks reach the test.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
