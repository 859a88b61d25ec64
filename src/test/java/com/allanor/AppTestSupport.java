/*
 * Shared by the Robolectric tests. server() starts one NewsServer on a free port and routes the
 * app's HTTP through it; it is kept for the whole JVM, so its recorded requests and parameters
 * carry across tests. replyServer() serves malformed replies built from that server's files.
 * waitUntil() drives the main looper while background threads do the work, and returns once a
 * condition holds.
 */
package com.allanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

/**
 * Test helpers: one stand-in server per JVM, used as the HTTP proxy, and waiting for
 * background work while the main looper runs.
 */
public final class AppTestSupport {

	/**
	 * Created on the first server() call and guarded by the class lock through that synchronized
	 * accessor.
	 */
	private static NewsServer server;

	private AppTestSupport() {
	}

	public static synchronized NewsServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port.
				server = NewsServer.start(0).useAsProxy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * A server for replies the stand-in never gives, the stand-in's file NAME as the body:
	 * /chunked/NAME sends it in a chunk without a length, /cut/NAME stops 100 bytes short of the
	 * length it gives, /broken/NAME stops inside a chunk, /empty/NAME sends 200 with no body.
	 * Returns its address.
	 */
	public static String replyServer() throws Exception {
		// Bound to loopback only, with a backlog of 50, on a free port.
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
					// A request line such as GET /cut/NAME HTTP/1.1 splits on / into "", cut and
					// NAME: path[1] picks the kind of reply and path[2] the file.
					String[] path = in.readLine().split(" ")[1].split("/");
					// Header lines are read up to the blank line that ends them and then dropped.
					while (!in.readLine().isEmpty()) {
					}
					// The body is fetched from the shared server on each request, so that server
					// is started here if no test has started it yet.
					byte[] file = new URL(server().baseUrl() + "/files/" + path[2]).openStream().readAllBytes();
					boolean chunked = path[1].equals("chunked") || path[1].equals("broken");
					String head = "HTTP/1.1 200 OK\r\nConnection: close\r\n" + (chunked
							? "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(file.length) + "\r\n"
							: "Content-Length: " + (path[1].equals("empty") ? 0 : file.length) + "\r\n\r\n");
					OutputStream out = socket.getOutputStream();
					out.write(head.getBytes("ISO-8859-1"));
					if (!path[1].equals("empty")) {
						// For a 1000-byte file, chunked sends all 1000 bytes; cut and broken send
						// 900, 100 short of the declared length or chunk size.
						out.write(file, 0, path[1].equals("chunked") ? file.length : file.length - 100);
					}
					// Only chunked gets the closing CRLF and the zero-size last chunk, so broken
					// ends inside its chunk.
					out.write(path[1].equals("chunked") ? "\r\n0\r\n\r\n".getBytes("ISO-8859-1") : new byte[0]);
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so the endless accept loop does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + listener.getLocalPort();
	}

	/**
	 * Runs the main looper until the condition holds, its clock kept in step with real time
	 * (the app measures some delays with System.currentTimeMillis).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The limit is 20 s of real time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		long last = System.currentTimeMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			long now = System.currentTimeMillis();
			// The looper clock advances by the real time that passed since the last step, so
			// posted delays fire roughly when they would on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			try {
				// The short sleep gives background threads time to progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs anything posted during the last step, so callers see it done.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
