package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own backend (api.newsapp.example, api.news-app.example,
 * api.feedback-service.example ...), which cannot be had. Used only by tests and the start command.
 * The app reaches it through the JVM proxy setting (useAsProxy): proxied requests carry the full
 * URL, so routing is by path alone. Content comes from stubs/newsserver/data.json, where {base}
 * stands for this server's own address; images, the GIF, the video and the APK it names are made
 * at run time and served under /files/. State lives in memory while it runs:
 * <ul>
 * <li>getlist: newest first by type; sinceid gives newer, maxid older items; pages hold at most
 * the data's "pagesize" items unless offline=1; content only unless scontent=0. Articles marked
 * "later" appear from the first sinceid (refresh) request for their type, until
 * holdLaterArticles.</li>
 * <li>comments: latest in data order, hot = liked ones by likes; maxid is the next_index of the
 * last comment; past the last comment of all the page is empty.</li>
 * <li>support counts per comment, feedback and behaviour posts are kept and exposed.</li>
 * <li>getmp4 (video conversion): the posted url, decoded once more, comes back as it is when it
 * names a video file (.mp4, .flv), as the video its content embeds when it is an article's page,
 * else empty.</li>
 * <li>getcategorydata.xml (the network test): the sections (type) and their articles' id and
 * title as XML.</li>
 * </ul>
 */
public class NewsServer {

	private static final String UTF8 = "UTF-8";

	/** 收到的请求路径，按顺序 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** 每个路径最后一次请求的参数(查询串与表单合并) */
	public final Map<String, Map<String, String>> lastParams = Collections
			.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** 列表(getlist)请求的参数，按顺序：各栏目的列表同时加载，lastParams 只留最后一个 */
	public final List<Map<String, String>> listParams = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	/** 收到的反馈表单 */
	public final List<Map<String, String>> feedbacks = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	/** 收到的行为上报，behaviorlist 解码后的 JSON */
	public final List<String> behaviors = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String baseUrl;
	private final JSONObject data;
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	private final Map<String, Integer> supports = new HashMap<String, Integer>();
	private final Set<Integer> released = new HashSet<Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private NewsServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(new File("stubs/newsserver/data.json").toPath()), UTF8);
		data = new JSONObject(text.replace("{base}", baseUrl));
		JSONArray list = data.getJSONArray("articles");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			// cursors grow with recency: the data lists the newest first
			a.put("prev_index", String.valueOf(list.length() - i));
			JSONArray comments = a.getJSONArray("comments");
			for (int k = 0; k < comments.length(); k++) {
				comments.getJSONObject(k).put("id", a.getString("id") + "-" + (k + 1));
			}
			articles.add(a);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
				} finally {
					ex.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * 在 port 上启动(0 为任一空闲端口)
	 */
	public static NewsServer start(int port) throws Exception {
		return new NewsServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/**
	 * 让本 JVM 的 HTTP 请求经由本服务器(http.proxyHost/http.proxyPort)；本机地址仍直连
	 */
	public NewsServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
		return this;
	}

	public static void main(String[] args) throws Exception {
		NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("news server at " + s.baseUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws Exception {
		// a proxied request has the absolute URL as its URI; its path is all that counts
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		requests.add(path);
		lastParams.put(path, p);
		if (path.startsWith("/files/")) {
			// on mobile data the list images are asked for with "&t=1" after the name
			String name = path.substring(7).replaceFirst("&.*", "");
			byte[] bytes = file(name);
			if (bytes == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, contentType(name), bytes);
			}
			return;
		}
		String body;
		if (path.startsWith("/ad/")) {
			body = "ok";
		} else if (path.endsWith("/nstatuses/getlist.json")) {
			listParams.add(p);
			body = list(p);
		} else if (path.endsWith("/nstatuses/getfocus.json")) {
			body = data.getJSONArray("focus").toString();
		} else if (path.endsWith("/nstatuses/detail.json")) {
			JSONObject a = article(p.get("statusid"));
			body = a == null ? "[]" : "[" + item(a, true) + "]";
		} else if (path.endsWith("/nstatuses/getcomments.json")) {
			body = comments(p, false);
		} else if (path.endsWith("/nstatuses/hotcomments.json")) {
			body = comments(p, true);
		} else if (path.endsWith("/nstatuses/commentsupport.json")) {
			body = result(support(p.get("statusid"), p.get("commentid")));
		} else if (path.endsWith("/nviews/pushlist.json")) {
			body = data.getJSONArray("messages").toString();
		} else if (path.endsWith("/nviews/getads.json")) {
			body = data.getJSONObject("ads").toString();
		} else if (path.endsWith("/nviews/userbehavior.json")) {
			String list = p.get("behaviorlist");
			if (list != null) {
				behaviors.add(new String(Base64.getDecoder().decode(list), UTF8));
			}
			body = result(list != null);
		} else if (path.endsWith("/feedback/create.json")) {
			feedbacks.add(p);
			String content = p.get("content");
			body = result(content != null && content.trim().length() > 0);
		} else if (path.endsWith("/views/version.json")) {
			JSONObject v = data.getJSONObject("version");
			body = toInt(p.get("version"), 0) >= v.getInt("version_code") ? "\"ok\"" : v.toString();
		} else if (path.endsWith("/nusers/login.json")) {
			body = result(true);
		} else if (path.endsWith("/inside/getmp4.json")) {
			// the app URL-encodes the address before the form encoding
			body = video(URLDecoder.decode(String.valueOf(p.get("url")), UTF8));
		} else if (path.endsWith("/samsung/getcategorydata.xml")) {
			send(ex, 200, "text/xml; charset=utf-8", categories().getBytes(UTF8));
			return;
		} else {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF8));
	}

	private synchronized String list(Map<String, String> p) throws Exception {
		int type = toInt(p.get("type"), 1);
		int count = toInt(p.get("count"), 20);
		if (!"1".equals(p.get("offline"))) {
			count = Math.min(count, data.getInt("pagesize"));
		}
		String sinceId = p.get("sinceid");
		String maxId = p.get("maxid");
		if (sinceId != null) {
			released.add(type);
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : articles) {
			int cursor = a.getInt("prev_index");
			if (out.length() >= count || a.getInt("type") != type
					|| (a.optBoolean("later") && !released.contains(type))
					|| (sinceId != null && cursor <= toInt(sinceId, 0))
					|| (maxId != null && cursor >= toInt(maxId, 0))) {
				continue;
			}
			out.put(item(a, !"0".equals(p.get("scontent"))));
		}
		return out.toString();
	}

	/**
	 * 列表/正文接口里的一篇文章，字段即 DataService.parseItem 所读
	 */
	private JSONObject item(JSONObject a, boolean withContent) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		o.remove("type");
		o.remove("later");
		o.remove("images");
		o.remove("pictures");
		o.remove("comments");
		o.remove("content");
		o.put("comment_num", a.getJSONArray("comments").length());
		JSONArray images = new JSONArray();
		JSONArray pictures = a.optJSONArray("pictures");
		if (pictures != null) {
			for (int i = 0; i < pictures.length(); i++) {
				images.put(pictures.getJSONObject(i).getString("img"));
			}
		} else {
			images = a.getJSONArray("images");
		}
		JSONArray imageList = new JSONArray();
		for (int i = 0; i < images.length(); i++) {
			imageList.put(new JSONObject().put("originalurl", images.getString(i)));
		}
		o.put("image_list", imageList);
		if (images.length() > 0) {
			o.put("image", new JSONObject().put("originalurl", images.getString(0))
					.put("width", 320).put("height", 200));
		}
		if (withContent) {
			// picture items carry their pictures and captions as a JSON string
			o.put("content", pictures != null ? pictures.toString() : a.getString("content"));
		}
		return o;
	}

	/**
	 * 视频地址转换：视频文件地址原样返回，本站文章页给出其正文嵌入的视频，其余为空
	 */
	private String video(String url) throws Exception {
		if (url.matches("(?i).*\\.(mp4|flv)")) {
			return url;
		}
		for (JSONObject a : articles) {
			if (url.equals(a.getString("url"))) {
				Matcher embed = Pattern.compile("<embed[^>]*src=['\"]([^'\"]+)").matcher(a.optString("content"));
				return embed.find() ? embed.group(1) : "";
			}
		}
		return "";
	}

	/**
	 * 各栏目(type)及其文章(id、标题)的 XML 列表
	 */
	private String categories() throws Exception {
		Map<Integer, StringBuilder> sections = new TreeMap<Integer, StringBuilder>();
		for (JSONObject a : articles) {
			StringBuilder items = sections.get(a.getInt("type"));
			if (items == null) {
				items = new StringBuilder();
				sections.put(a.getInt("type"), items);
			}
			items.append("<item id=\"").append(a.getString("id")).append("\" title=\"")
					.append(a.getString("title").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
					.append("\"/>");
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><categories>");
		for (Map.Entry<Integer, StringBuilder> e : sections.entrySet()) {
			out.append("<category type=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</category>");
		}
		return out.append("</categories>").toString();
	}

	private JSONObject article(String id) throws Exception {
		for (JSONObject a : articles) {
			if (a.getString("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private synchronized String comments(Map<String, String> p, boolean hot) throws Exception {
		JSONObject a = article(p.get("statusid"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray comments = a == null ? new JSONArray() : a.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (!hot || comments.getJSONObject(i).getInt("like") > 0) {
				list.add(comments.getJSONObject(i));
			}
		}
		if (hot) {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.optInt("like") - x.optInt("like");
				}
			});
		}
		int from = toInt(p.get("maxid"), 0);
		int to = Math.min(list.size(), from + toInt(p.get("count"), 10));
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			JSONObject c = list.get(i);
			String user = c.getString("user");
			String userId = "u" + (user.hashCode() & 0xffff);
			Integer support = supports.get(c.getString("id"));
			out.put(new JSONObject().put("id", c.getString("id")).put("comment", c.getString("text"))
					.put("time", c.getLong("time"))
					.put("like_num", c.getInt("like") + (support == null ? 0 : support)).put("is_like", 0)
					.put("next_index", String.valueOf(i + 1))
					.put("beings", new JSONObject().put("id", userId).put("screen_name", user)
							.put("avatar", baseUrl + "/files/" + userId + ".png")));
		}
		return new JSONObject().put("comments", out).toString();
	}

	private synchronized boolean support(String statusId, String commentId) throws Exception {
		JSONObject a = article(statusId);
		JSONArray comments = a == null ? new JSONArray() : a.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("id").equals(commentId)) {
				Integer n = supports.get(commentId);
				supports.put(commentId, n == null ? 1 : n + 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the "later" articles back again, as before any refresh (each test JVM shares one server).
	 */
	public synchronized void holdLaterArticles() {
		released.clear();
	}

	/**
	 * 某条评论收到的支持次数
	 */
	public synchronized int supportCount(String commentId) {
		Integer n = supports.get(commentId);
		return n == null ? 0 : n;
	}

	private static String result(boolean ok) {
		return "{\"result\":" + ok + "}";
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 查询串与请求体(表单或 multipart)的参数
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : new String(bytes.toByteArray(), "ISO-8859-1").split(boundary)) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0 || name > head) {
					continue;
				}
				String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				int file = part.indexOf("filename=\"");
				p.put(part.substring(name + 6, part.indexOf('"', name + 6)), file >= 0 && file < head
						? part.substring(file + 10, part.indexOf('"', file + 10))
						: new String(value.getBytes("ISO-8859-1"), UTF8));
			}
		} else {
			decodeForm(bytes.toString(UTF8), p);
		}
		return p;
	}

	private static void decodeForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		return ext.equals("mp4") ? "video/mp4" : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
	}

	/**
	 * 按扩展名生成文件：png/jpg 为按名字取色的纯色图，gif 为两帧动画，mp4 与 apk 为几字节数据
	 */
	private synchronized byte[] file(String name) throws Exception {
		byte[] bytes = files.get(name);
		if (bytes != null) {
			return bytes;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) {
			ImageIO.write(solid(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f), 320, 200),
					ext.equals("png") ? "png" : "jpg", out);
		} else if (ext.equals("gif")) {
			gif(out);
		} else if (ext.equals("mp4")) {
			out.write(new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 });
		} else if (ext.equals("apk")) {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(name.getBytes(UTF8));
			zip.close();
		} else {
			return null;
		}
		bytes = out.toByteArray();
		files.put(name, bytes);
		return bytes;
	}

	private static BufferedImage solid(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/**
	 * 两帧(红、蓝)循环播放的 GIF
	 */
	private static void gif(ByteArrayOutputStream out) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		Color[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			IIOMetadata meta = writer.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", "50");
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			if (i == 0) {
				// loop for ever
				IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
				loop.setAttribute("applicationID", "NETSCAPE");
				loop.setAttribute("authenticationCode", "2.0");
				loop.setUserObject(new byte[] { 1, 0, 0 });
				apps.appendChild(loop);
				root.appendChild(apps);
			}
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(solid(colors[i], 80, 80), null, meta), null);
		}
		writer.endWriteSequence();
		stream.close();
	}
}
