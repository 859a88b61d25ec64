/*
 * Static HTTP helpers that fetch images as bitmaps, download files into the image cache and call
 * API endpoints with device identifiers appended. The image paths build a fresh Apache
 * DefaultHttpClient per attempt with the image timeouts, while the API paths use one HttpBot per
 * call and close it in a finally block. Failures in the API and bitmap paths surface as
 * XGException, all built with the same message text. downloadImage and downloadGifImage first look
 * up the ImageCache file for the URL and only call download, which writes into that same file,
 * when it is not usable.
 */
package com.allanor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;
import com.allanor.base.XGException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClient {

	/**
	 * Image timeouts in milliseconds, 5 s to connect and 10 s per socket read, shared by
	 * requestImage and download.
	 */
	private static final int DEFAULT_IMAGE_CONNECT_TIMEOUT = 5000;
	private static final int DEFAULT_IMAGE_READ_TIMEOUT = 10000;

	/**
	 * API timeouts in milliseconds; the 3 s connect timeout is used only by callAPI_ShortTime.
	 */
	private static final int SHORT_CONNECT_TIMEOUT = 3000;
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	private static final int DEFAULT_READ_TIMEOUT = 8000;

	/**
	 * Throws XGException when offline or on any non-memory failure; the bitmap can still be null
	 * if decodeStream cannot decode the body.
	 */
	public static Bitmap requestImage(String url) throws XGException {
		Bitmap bitmap = null;
		InputStream input = null;
		if (CommonUtils.isNetworkConnected()) {
			int tryOOM = 0;
			HttpGet httpGet = null;
			while (true) {
				try {
					httpGet = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							DEFAULT_IMAGE_CONNECT_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters,
							DEFAULT_IMAGE_READ_TIMEOUT);
					DefaultHttpClient client = new DefaultHttpClient(httpParameters);
					BasicHttpResponse response = (BasicHttpResponse) client
							.execute(httpGet);
					HttpEntity entity = response.getEntity();
					int responseStatusCode = response.getStatusLine()
							.getStatusCode();
					// A 404 under this fixed cover prefix yields the default section avatar
					// instead of decoding the error body.
					if (url.startsWith("http://static.res.example/news_net/cover/android/")
							&& responseStatusCode == 404) {
						bitmap = ImageUtils.getDefaultSectionAvatar();
					} else {
						input = entity.getContent();
						bitmap = BitmapFactory.decodeStream(input);
					}
					break;
				} catch (OutOfMemoryError e) {
					// free memory and retry, giving up after the second retry
					tryOOM++;
					// Retries only on OutOfMemoryError: the first one runs gc and sleeps 1 s, the
					// second also clears the memory cache and sleeps 2 s, and the third is
					// rethrown, so there are at most three attempts.
					switch (tryOOM) {
					case 1:
						System.gc();
						break;
					case 2:
						ImageCache.getInstance().clearMemory();
						System.gc();
						break;
					default:
						throw e;
					}
					try {
						Thread.sleep(tryOOM * 1000);
					} catch (InterruptedException e1) {
					}
				} catch (Exception e) {
					// Any other failure, including connect or read errors, ends the loop at once
					// with no retry.
					throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
				} finally {
					// Runs after every attempt, including each OOM retry, so the stream is closed
					// and the request aborted before the next attempt starts.
					try {
						if (input != null) {
							input.close();
						}
						if (httpGet != null) {
							httpGet.abort();
						}
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		return bitmap;
	}

	/**
	 * A null or empty URL returns true without any request, and a cached non-empty file also
	 * counts as success.
	 */
	public static boolean downloadImage(String imageUrl) {
		boolean result = true;
		if (!TextUtils.isEmpty(imageUrl)) {
			File tempFile = ImageCache.getInstance().getFileForKey(imageUrl);
			if (tempFile.exists() && tempFile.length() > 0) {
				return true;
			}
			result = download(imageUrl, tempFile);
		}
		return result;
	}

	/**
	 * Returns true only if the response was 200 and the target file ends up non-empty and whole.
	 * Any exception, any other status or a null argument gives false, and a body cut off part way
	 * is deleted.
	 */
	public static boolean download(String fileUrl, File file) {
		if (fileUrl != null && file != null) {
			HttpGet httpGet = null;
			InputStream in = null;
			boolean isInOpen = false;
			FileOutputStream out = null;
			boolean isOutOpen = false;
			try {
				httpGet = new HttpGet(fileUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						DEFAULT_IMAGE_CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters,
						DEFAULT_IMAGE_READ_TIMEOUT);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				BasicHttpResponse response = (BasicHttpResponse) client
						.execute(httpGet);
				HttpEntity entity = response.getEntity();
				int responseStatusCode = response.getStatusLine()
						.getStatusCode();
				// Returns before any stream or file is opened, so an existing file is left
				// untouched.
				if (responseStatusCode == 404
						&& fileUrl.startsWith("http://static.res.example/news_net/cover/android/")) {
					return false;
				}
				if (responseStatusCode == 200) {
					in = entity.getContent();
					isInOpen = true;
					out = new FileOutputStream(file);
					isOutOpen = true;
					// Copies the body in 4096-byte chunks until read returns -1.
					byte[] buff = new byte[4096];
					int count = 0;
					while ((count = in.read(buff)) != -1) {
						out.write(buff, 0, count);
					}
					out.flush();
					// A body that ends before the length the reply gave was cut off as well.
					if (entity.getContentLength() >= 0 && file.length() != entity.getContentLength()) {
						file.delete();
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				// A body cut off part way is not left behind as a cached file.
				if (isOutOpen) {
					file.delete();
				}
				return false;
			} finally {
				// Closes output, then input, then aborts; if one close throws, the later steps in
				// this block are skipped and the trace is printed.
				try {
					if (isOutOpen) {
						out.close();
					}
					if (isInOpen) {
						in.close();
					}
					if (httpGet != null) {
						httpGet.abort();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only after a 200 with a complete copy; an empty body leaves an empty file
			// and returns false.
			return file.exists() && file.length() > 0;
		}
		return false;
	}

	/**
	 * Unlike downloadImage, any existing cache file is read back even if empty; returns null when
	 * the download fails.
	 */
	public static byte[] downloadGifImage(String imageUrl) {
		byte[] bytes = null;
		File tempFile = ImageCache.getInstance().getFileForKey(imageUrl);
		if (tempFile.exists()) {
			return FileUtils.readFile(tempFile);
		}
		boolean result = download(imageUrl, tempFile);
		if (result) {
			bytes = FileUtils.readFile(tempFile);
		}
		return bytes;
	}

	/**
	 * Parameters are appended with '&', so apiUrl must already carry a query string; udid and
	 * version are added as they are, while the model string goes through StringUtils.encodeURL.
	 */
	public static String callAPI(String apiUrl) throws XGException {
		if (!CommonUtils.isNetworkConnected()) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		String udid = DeviceParameter.getDeviceId();
		int version = CommonUtils.getCurrentVersionCode();
		int deviceType = DeviceParameter.getDeviceTypeInt();
		apiUrl += "&udid=" + udid + "&version=" + version + "&devicetype="
				+ deviceType;
		apiUrl += "&devicemodel="
				+ StringUtils.encodeURL(Build.MANUFACTURER + "-"
						+ Build.MODEL);
		HttpBot bot = new HttpBot();
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		bot.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
		// Two attempts: the first IOException drops tryNum to 1 and loops, and the second throws;
		// the same bot is closed after each attempt and reused for the retry.
		int tryNum = 2;
		while (tryNum > 0) {
			try {
				return bot.get(apiUrl);
			} catch (IOException e) {
				tryNum--;
				if (tryNum <= 0) {
					throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
				}
			} finally {
				bot.close();
			}
		}
		// Reached only if tryNum starts at zero or below, since the loop otherwise returns or
		// throws.
		return null;
	}
	
	/**
	 * One attempt only, with a 3 s connect timeout, so a slow connect fails faster than in
	 * callAPI.
	 */
	public static String callAPI_ShortTime(String apiUrl) throws XGException {
		if (!CommonUtils.isNetworkConnected()) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		String udid = DeviceParameter.getDeviceId();
		int version = CommonUtils.getCurrentVersionCode();
		int deviceType = DeviceParameter.getDeviceTypeInt();
		apiUrl += "&udid=" + udid + "&version=" + version + "&devicetype="
				+ deviceType;
		apiUrl += "&devicemodel="
				+ StringUtils.encodeURL(Build.MANUFACTURER + "-"
						+ Build.MODEL);
		HttpBot bot = new HttpBot();
		bot.setConnectTimeOut(SHORT_CONNECT_TIMEOUT);
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		try {
				return bot.get(apiUrl);
			}catch (IOException e) {
					throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
			} finally {
				bot.close();
			}
		}
	/**
	 * 测试数据带宽小网接口
	 */
	public static void TestXGNetWork(){
		
		String url = "http://in-api.news.example/i/samsung/getcategorydata.xml?cid=2988";
		HttpBot bot = new HttpBot();
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		bot.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
	try {
		long currentTime = System.currentTimeMillis();
		bot.get(url);
		long endTime = System.currentTimeMillis();
		currentTime = endTime-currentTime;
		String currentTimeStr ="\t";
		currentTimeStr += currentTime;
		currentTimeStr += "\n";
		
		
		String directory = FileCache.getApkUpgradeDirectory(App.getInstance());
		String statistics = directory+"statistics.txt";
		// Opened in append mode, so each call adds one line to the file.
		FileOutputStream fos = new FileOutputStream(statistics,true);
		String line = Long.toString(endTime)+currentTimeStr;
		fos.write(line.getBytes());
		fos.close();
		System.out.println(line+" "+statistics);
		
		}
	catch (IOException e) {
		// IOExceptions are only printed; nothing is reported to the caller.
		e.printStackTrace();
	}
	finally {
		bot.close();
			}
	}
	/**
	 * No connectivity check here; device identifiers go into the URL, and the params map is passed
	 * on unchanged.
	 */
	public static String callAPIByPost(String apiUrl, Map<String, String> params)
			throws XGException {
		String udid = DeviceParameter.getDeviceId();
		int version = CommonUtils.getCurrentVersionCode();
		int deviceType = DeviceParameter.getDeviceTypeInt();
		String url = apiUrl + "&udid=" + udid + "&version=" + version
				+ "&devicetype=" + deviceType;
		HttpBot bot = new HttpBot();
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		bot.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
		try {
			return bot.post(url, params);
		} catch (IOException e) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		} finally {
			bot.close();
		}
	}

	/**
	 * A null map is replaced with a new HashMap; otherwise the caller's map is modified, and any
	 * udid, version or devicetype entries already in it are overwritten.
	 */
	public static String callAPI(String apiUrl, Map<String, String> params)
			throws XGException {
		if (!CommonUtils.isNetworkConnected()) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		if (params == null) {
			params = new HashMap<String, String>();
		}
		String udid = DeviceParameter.getDeviceId();
		int version = CommonUtils.getCurrentVersionCode();
		int deviceType = DeviceParameter.getDeviceTypeInt();
		params.put("udid", udid);
		params.put("version", version + "");
		params.put("devicetype", deviceType + "");
		HttpBot bot = new HttpBot();
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		bot.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
		// Same two-attempt retry as callAPI(String), with the same bot closed after each attempt.
		int tryNum = 2;
		while (tryNum > 0) {
			try {
				return bot.post(apiUrl, params);
			} catch (IOException e) {
				tryNum--;
				if (tryNum <= 0) {
					throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
				}
			} finally {
				bot.close();
			}
		}
		return null;
	}

	/**
	 * A single attempt with no connectivity check; device identifiers are appended to the URL as
	 * in callAPIByPost.
	 */
	public static String callAPIByUpload(String apiUrl, String params,
			byte[] content, String filename, String contentType)
			throws XGException {
		String udid = DeviceParameter.getDeviceId();
		int version = CommonUtils.getCurrentVersionCode();
		int deviceType = DeviceParameter.getDeviceTypeInt();
		String url = apiUrl + "&udid=" + udid + "&version=" + version
				+ "&devicetype=" + deviceType;
		HttpBot bot = new HttpBot();
		bot.setReadTimeOut(DEFAULT_READ_TIMEOUT);
		bot.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
		try {
			return bot.upload(url, params, content, filename, contentType);
		} catch (IOException e) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		} finally {
			bot.close();
		}
	}
}
