/*
 * Sends blocking HTTP requests and returns the response body as a UTF-8 string. Each public
 * request calls open, which first closes any earlier connection, then builds its body, sends it
 * with write and parses the result in readResponse. The single connection field is the state these
 * share, so one instance handles one request at a time. Timeouts must be set before a request,
 * because open copies them onto each new connection; left at 0 they mean no timeout.
 */
package com.allanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于HttpURLConnection的请求工具: GET、表单POST、multipart上传。
 * 不指定代理，JVM的http.proxyHost/http.proxyPort设置对它生效。
 * 状态码不是2xx或网络出错时抛出IOException；close后同一个对象可以再次请求。
 */
public class HttpBot {

	private static final String CHARSET = "UTF-8";
	private static final String BOUNDARY = "----HttpBotBoundary7MA4YWxkTrZu0gW";

	/**
	 * Milliseconds, passed to setConnectTimeout on every open.
	 */
	private int connectTimeOut;
	private int readTimeOut;
	private HttpURLConnection connection;

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public String get(String url) throws IOException {
		open(url, "GET");
		return readResponse();
	}

	/**
	 * 以application/x-www-form-urlencoded提交params，null值按空串发送。
	 */
	public String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// E.g. {a=1, b=null, c="x y"} becomes a=1&b=&c=x+y, in the map's iteration order.
				// null or empty params still send an empty body.
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		open(url, "POST");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + CHARSET);
		write(body.toString().getBytes(CHARSET));
		return readResponse();
	}

	/**
	 * 以multipart/form-data上传: params是"a=1&b=2"形式的查询串，每项一个表单字段；
	 * content作为名为file的文件字段。
	 */
	public String upload(String url, String params, byte[] content, String filename,
			String contentType) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each pair is split at its first '='. A pair with no '=' becomes a field with an empty
		// value. Values are URL-decoded and then written raw into their part.
		if (params != null && params.length() > 0) {
			for (String pair : params.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), CHARSET);
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ URLDecoder.decode(name, CHARSET) + "\"\r\n\r\n" + value + "\r\n")
						.getBytes(CHARSET));
			}
		}
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ filename + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(CHARSET));
		// With null content the file part is still sent, but empty.
		if (content != null) {
			body.write(content);
		}
		// The closing delimiter ends in "--", which marks the last part.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
		// The body is built fully in memory first so that write can declare its exact length.
		open(url, "POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		write(body.toByteArray());
		return readResponse();
	}

	/**
	 * 断开当前连接。
	 */
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private void open(String url, String method) throws IOException {
		close();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeOut);
		connection.setReadTimeout(readTimeOut);
		connection.setRequestMethod(method);
		connection.setUseCaches(false);
	}

	private void write(byte[] body) throws IOException {
		connection.setDoOutput(true);
		// A fixed length sends Content-Length and streams the body without the connection
		// buffering it again. The length must match the bytes written exactly.
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	private String readResponse() throws IOException {
		int code = connection.getResponseCode();
		// Non-2xx codes throw before the body is read, so error bodies are never returned.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Always decoded as UTF-8, whatever charset the response declares.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
