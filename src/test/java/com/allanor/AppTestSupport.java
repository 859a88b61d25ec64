package com.allanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

/**
 * Test helpers: one stand-in server per JVM, used as the HTTP proxy, and waiting for
 * background work while the main looper runs.
 */
public final class AppTestSupport {

	private static NewsServer server;

	private AppTestSupport() {
	}

	public static synchronized NewsServer server() {
		if (server == null) {
			try {
				server = NewsServer.start(0).useAsProxy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, its clock kept in step with real time
	 * (the app measures some delays with System.currentTimeMillis).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		long last = System.currentTimeMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
