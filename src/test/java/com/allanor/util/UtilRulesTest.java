/*
 * Checks util helpers one by one: JSON string reading, image extraction from article HTML, and the
 * Wi-Fi-only image rule against the shadow network state. It also covers URL round-trips through
 * ImageContentProvider, reading the cached file back through the content resolver, relative time
 * labels, and HttpClient refusing to keep partly downloaded images. The HttpBot test runs its own
 * JDK HttpServer on a free loopback port. That server echoes the method, query, content type and
 * body, so each request's encoding can be asserted on the reply.
 */
package com.allanor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.allanor.AppTestSupport;
import com.allanor.base.App;
import com.allanor.base.ImageCache;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Rules of StringUtils, ImageUtils.isImageShow, ImageContentProvider, TimeUtils, HttpBot and
 * HttpClient's downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void readsJsonStringsAndArticleImages() throws Exception {
		JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":null,\"i\":5}");
		// Non-string values come back as text ("5"); a JSON null and a missing key both give null.
		assertEquals("x", StringUtils.getJsonString(json, "a"));
		assertEquals("5", StringUtils.getJsonString(json, "i"));
		assertNull(StringUtils.getJsonString(json, "n"));
		assertNull(StringUtils.getJsonString(json, "missing"));

		String html = "<p>t</p><img src='http://h/a.jpg'><IMG class=\"c\" SRC=\"https://h/b.png\" />"
				+ "<img src=\"file:///android_asset/x.png\"><img alt='d' src='http://h/a.jpg'>";
		// Only http and https sources are kept, in order and ignoring tag and attribute case; the
		// asset URL and the repeated a.jpg are left out.
		assertEquals(Arrays.asList("http://h/a.jpg", "https://h/b.png"), StringUtils.getImageList(html));
	}

	@Test
	public void showsListImagesOnMobileOnlyFromDiskWhenWifiOnly() {
		App app = App.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		String cached = "http://img.example/cached.png";
		ImageCache.getInstance().saveToDisk(cached, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		String other = "http://img.example/other.png";
		// An empty URL is never shown.
		assertFalse(ImageUtils.isImageShow(""));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// On mobile with the Wi-Fi-only setting off, any URL shows; with it on, only URLs already
		// in the disk cache show, and on Wi-Fi all show again.
		assertTrue(ImageUtils.isImageShow(other));
		PreferenceUtils.saveBoolPreference(PreferenceUtils.SETTING_LOAD_IMAGE_ONLY_WIFI, true, app);
		assertFalse(ImageUtils.isImageShow(other));
		assertTrue(ImageUtils.isImageShow(cached));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(ImageUtils.isImageShow(other));
	}

	@Test
	public void contentUriRoundTripsAndServesTheCachedFile() throws Exception {
		// The URL holds a space, a query and a fragment so the round trip is tested on each.
		String url = "http://img.example/a b.jpg?w=1&h=2#f";
		String uri = ImageContentProvider.constructUri(url);
		assertEquals(url, ImageContentProvider.deconstructUri(uri));
		// The built URI contains no "?", and a plain URL passes through deconstructUri unchanged.
		assertFalse(uri.contains("?"));
		assertEquals(url, ImageContentProvider.deconstructUri(url));

		ImageCache.getInstance().saveToDisk(url, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		byte[] file = Files.readAllBytes(ImageCache.getInstance().getFileForKey(url).toPath());
		// Opening the content URI through the resolver must stream exactly the bytes of the cached
		// file for that URL.
		try (InputStream in = App.getInstance().getContentResolver().openInputStream(Uri.parse(uri))) {
			assertArrayEquals(file, in.readAllBytes());
		}
	}

	@Test
	public void showsRelativeTimes() {
		// Times are in seconds and each offset sits inside its band: 30 s gives the just-now
		// label, 5 min 10 s shows 5 minutes, and 3 h 10 s shows 3 hours. At three days the display
		// falls back to the first ten characters of the formatted time.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", TimeUtils.getTimeDisplay(now - 30));
		assertEquals("5分钟前", TimeUtils.getTimeDisplay(now - 5 * 60 - 10));
		assertEquals("3小时前", TimeUtils.getTimeDisplay(now - 3 * 3600 - 10));
		assertEquals(TimeUtils.getFormatTime(now - 3 * 86400).substring(0, 10),
				TimeUtils.getTimeDisplay(now - 3 * 86400));
	}

	@Test
	public void downloadKeepsNoBodyCutOffPartWay() throws Exception {
		// On the reply server, a broken or short body makes downloadImage return false and leaves
		// no cache file, while a complete chunked body succeeds.
		String base = AppTestSupport.replyServer();
		// one breaks off inside a chunk, one ends short of its length without an error
		for (String url : new String[] { base + "/broken/d1.jpg", base + "/cut/d2.jpg" }) {
			assertFalse(url, HttpClient.downloadImage(url));
			assertFalse(url, ImageCache.getInstance().getFileForKey(url).exists());
		}
		assertTrue(HttpClient.downloadImage(base + "/chunked/d3.jpg"));
	}

	@Test
	public void httpBotSendsGetFormPostAndMultipartAndFailsWithIOException() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + "\n"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			// The echo answers 500 on /fail so the error path can be checked; every other path
			// gets 200.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		HttpBot bot = new HttpBot();
		// Short timeouts keep the failing connection below from stalling the test.
		bot.setConnectTimeOut(2000);
		bot.setReadTimeOut(2000);
		try {
			assertTrue(bot.get(base + "/g?a=1").startsWith("GET a=1\n"));

			Map<String, String> params = new LinkedHashMap<>();
			params.put("content", "中文 &=");
			params.put("empty", null);
			String post = bot.post(base + "/p", params);
			// A POST has no query, so the echo begins "POST null". Params are form-encoded as
			// UTF-8 in map order, with a space as +, & and = escaped, and a null value sent as
			// empty.
			assertTrue(post, post.startsWith("POST null\napplication/x-www-form-urlencoded"));
			assertTrue(post, post.endsWith("\ncontent=%E4%B8%AD%E6%96%87+%26%3D&empty="));

			String up = bot.upload(base + "/u?x=1", "status=hi%20there&k=v", new byte[] {'P', 'N', 'G'},
					"a.png", "image/png");
			assertTrue(up, up.startsWith("POST x=1\nmultipart/form-data; boundary="));
			// The boundary runs from after "boundary=" to the end of the echo's second line;
			// indexOf('\n', 10) skips the first newline, at index 8 of "POST x=1\n".
			String boundary = up.substring(up.indexOf("boundary=") + 9, up.indexOf('\n', 10));
			// Each field of the query-style string becomes its own part with its value decoded
			// ("hi%20there" becomes "hi there"), and the bytes go in a file part closed by the
			// final boundary.
			assertTrue(up, up.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\nhi there\r\n"));
			assertTrue(up, up.contains("name=\"k\"\r\n\r\nv\r\n"));
			assertTrue(up, up.contains("name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--"
					+ boundary + "--"));

			// Both an HTTP 500 and a failed connection to port 1 must surface as IOException.
			for (String url : new String[] { base + "/fail", "http://127.0.0.1:1/none" }) {
				try {
					bot.get(url);
					fail(url);
				} catch (IOException expected) {
				}
			}
		} finally {
			// Closing the bot and stopping the server in finally frees the port even when an
			// assertion fails.
			bot.close();
			server.stop(0);
		}
	}
}
