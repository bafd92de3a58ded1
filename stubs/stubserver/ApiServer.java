// Stand-in for the servers the app talks to (its camera and report API, its push registration
// server and its media host), which can't be had here. One server on 127.0.0.1 answers by path,
// computing every answer from the request and stubs/data.json: the API over HTTPS on port 443 (its
// certificate, for the API's host names, is stubs/api.p12, which the test JVM trusts), the rest over
// HTTP on port 80; stubs/hosts maps the app's host names to it. It reads requests leniently, as the
// API's web server does: the app sends a header named "User Agent", which strict servers refuse.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	public static final File STUBS = new File("stubs");
	private static final String MEDIA = "http://media.trafficcam.example/media/";

	private static final char[] KEY_PASSWORD = "stubserver".toCharArray();

	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Thread> acceptors = new ArrayList<Thread>();
	private final JSONObject data;
	private final String authorization;
	private final Set<String> registrations = new LinkedHashSet<String>();

	private ApiServer(JSONObject data) throws IOException, JSONException, GeneralSecurityException {
		this.data = data;
		JSONObject account = data.getJSONObject("account");
		String pair = account.getString("username") + ":" + account.getString("password");
		authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(STUBS, "api.p12"))) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		listen(new ServerSocket(), 80);
		listen(tls.getServerSocketFactory().createServerSocket(), 443);
	}

	private void listen(ServerSocket server, int port) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		Thread acceptor = new Thread(() -> accept(server), "stub-server");
		acceptor.setDaemon(true);
		acceptor.start();
		servers.add(server);
		acceptors.add(acceptor);
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread worker = new Thread(() -> serve(socket), "stub-server-request");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One request a connection: the request line, headers, a Content-Length body; the answer closes it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Exchange exchange = new Exchange(requestLine[0], URI.create(requestLine[1]), s.getOutputStream(), s instanceof SSLSocket);
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					exchange.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			int length = Integer.parseInt(exchange.headers.getOrDefault("content-length", "0"));
			exchange.body = in.readNBytes(length);
			handle(exchange);
		} catch (IOException | RuntimeException e) {
			// a broken request gets no answer
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b == -1) {
				throw new IOException("connection closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static class Exchange {
		final String method;
		final URI uri;
		final OutputStream out;
		final boolean secure;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
		byte[] body;

		Exchange(String method, URI uri, OutputStream out, boolean secure) {
			this.method = method;
			this.uri = uri;
			this.out = out;
			this.secure = secure;
		}
	}

	/** Starts the server on 127.0.0.1:80 and :443 with the data of stubs/data.json. */
	public static ApiServer start() throws IOException, JSONException, GeneralSecurityException {
		String json = new String(Files.readAllBytes(new File(STUBS, "data.json").toPath()), StandardCharsets.UTF_8);
		return new ApiServer(new JSONObject(json));
	}

	/** Stops the server; the ports are free when this returns. */
	public void stop() {
		for (int i = 0; i < servers.size(); i++) {
			try {
				servers.get(i).close();
				acceptors.get(i).join(5000);
			} catch (IOException | InterruptedException e) {
				// already closed
			}
		}
	}

	/** The registration ids the push registration server holds. */
	public synchronized Set<String> registrations() {
		return new LinkedHashSet<String>(registrations);
	}

	private void handle(Exchange exchange) throws IOException {
		try {
			String path = exchange.uri.getRawPath();
			Map<String, String> query = parse(exchange.uri.getRawQuery());
			if (path.equals("/register.php")) {
				register(exchange);
			} else if (path.startsWith("/media/")) {
				File file = new File(new File(STUBS, "images"), path.substring("/media/".length()));
				if (file.isFile() && file.getName().equals(path.substring("/media/".length()))) {
					send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/v1/") && exchange.secure) {
				if (!authorization.equals(exchange.headers.get("authorization"))) {
					exchange.responseHeaders.put("WWW-Authenticate", "Basic realm=\"api\"");
					send(exchange, 401, "text/plain", "Authorization required".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Object answer = api(path, query);
				if (answer == null) {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void register(Exchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.body, StandardCharsets.UTF_8));
		String regId = form.get("regId");
		if (!"POST".equals(exchange.method) || regId == null) {
			send(exchange, 400, "text/plain", "regId required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (this) {
			if ("1".equals(form.get("unregister"))) {
				registrations.remove(regId);
			} else {
				registrations.add(regId);
			}
		}
		send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private Object api(String path, Map<String, String> query) throws JSONException {
		if (path.equals("/v1/camera/")) {
			List<JSONObject> cameras = cameras();
			String slug = query.get("city__slug");
			if (slug != null) {
				cameras.removeIf(c -> !slug.equals(c.optJSONObject("city").optString("slug")));
			}
			if (query.containsKey("lat") && query.containsKey("lng")) {
				double lat = Double.parseDouble(query.get("lat"));
				double lng = Double.parseDouble(query.get("lng"));
				cameras.sort(Comparator.comparingDouble(c -> distance(c, lat, lng)));
			}
			return page(path, query, cameras);
		}
		if (path.matches("/v1/camera/\\d+/")) {
			for (JSONObject camera : cameras()) {
				if (path.equals(camera.getString("resource_uri"))) {
					return camera;
				}
			}
			return null;
		}
		if (path.equals("/v1/search/camera/")) {
			List<JSONObject> cameras = cameras();
			cameras.removeIf(c -> !holds(c.optString("name") + " " + c.optString("description"), query.get("q")));
			return page(path, query, cameras);
		}
		if (path.equals("/v1/city_with_cam/")) {
			Set<String> withCameras = new LinkedHashSet<String>();
			JSONArray cameras = data.getJSONArray("cameras");
			for (int i = 0; i < cameras.length(); i++) {
				withCameras.add(cameras.getJSONObject(i).getString("city"));
			}
			List<JSONObject> cities = new ArrayList<JSONObject>();
			JSONArray all = data.getJSONArray("cities");
			for (int i = 0; i < all.length(); i++) {
				String slug = all.getJSONObject(i).getString("slug");
				if (withCameras.contains(slug)) {
					cities.add(new JSONObject().put("name", all.getJSONObject(i).getString("name")).put("slug", slug)
							.put("list_camera_uri", "/v1/camera/?city__slug=" + slug));
				}
			}
			return page(path, query, cities);
		}
		if (path.equals("/v1/public_bookmark_set/")) {
			List<JSONObject> routes = new ArrayList<JSONObject>();
			JSONArray all = data.getJSONArray("routes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject route = all.getJSONObject(i);
				JSONArray bookmarks = new JSONArray();
				JSONArray order = route.getJSONArray("bookmarks");
				for (int j = 0; j < order.length(); j++) {
					bookmarks.put(new JSONObject().put("camera", "/v1/camera/" + order.getJSONArray(j).getInt(0) + "/")
							.put("order", order.getJSONArray(j).getInt(1)));
				}
				routes.add(new JSONObject().put("name", route.getString("name"))
						.put("resource_uri", "/v1/public_bookmark_set/" + (i + 1) + "/").put("bookmarks", bookmarks));
			}
			return page(path, query, routes);
		}
		if (path.equals("/v1/entry/") || path.equals("/v1/search/entry/")) {
			List<JSONObject> entries = new ArrayList<JSONObject>();
			JSONArray all = data.getJSONArray("reports");
			for (int i = 0; i < all.length(); i++) {
				JSONObject report = all.getJSONObject(i);
				if (path.equals("/v1/search/entry/") && !holds(report.getString("content"), query.get("q"))) {
					continue;
				}
				JSONObject entry = new JSONObject().put("content", report.getString("content"))
						.put("timestamp", report.getString("timestamp"))
						.put("city", report.has("city") ? new JSONObject().put("name", cityName(report.getString("city"))) : JSONObject.NULL);
				if (report.has("user")) {
					entry.put("created_by", new JSONObject().put("name", report.getString("user")));
					entry.put("twitter_reporter", JSONObject.NULL);
				} else {
					String screenName = report.getString("twitter");
					entry.put("created_by", JSONObject.NULL);
					entry.put("twitter_reporter", new JSONObject().put("screen_name", screenName)
							.put("profile_image_url", MEDIA + "avatar.png?user=" + screenName));
				}
				entries.add(entry);
			}
			entries.sort(Comparator.comparing((JSONObject e) -> e.optString("timestamp")).reversed());
			return page(path, query, entries);
		}
		return null;
	}

	/** All cameras as the API shows them. */
	private List<JSONObject> cameras() throws JSONException {
		List<JSONObject> cameras = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("cameras");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			int id = c.getInt("id");
			String uri = "/v1/camera/" + id + "/";
			JSONArray sponsors = new JSONArray();
			JSONArray names = c.optJSONArray("sponsors");
			for (int j = 0; names != null && j < names.length(); j++) {
				sponsors.put(new JSONObject().put("name", names.getString(j)));
			}
			cameras.add(new JSONObject().put("name", c.getString("name")).put("description", c.getString("description"))
					.put("thumbnail_url", MEDIA + "thumb.png?camera=" + id)
					.put("mobile_image_url", MEDIA + "image.png?camera=" + id)
					.put("video_url", MEDIA + "video.mp4?camera=" + id)
					.put("latitude", c.getString("latitude")).put("longitude", c.getString("longitude"))
					.put("absolute_url", "http://www.trafficcam.example/camera/" + id + "/").put("resource_uri", uri)
					.put("city", new JSONObject().put("name", cityName(c.getString("city"))).put("slug", c.getString("city")))
					.put("sponsors", sponsors));
		}
		return cameras;
	}

	private String cityName(String slug) throws JSONException {
		JSONArray cities = data.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getString("slug").equals(slug)) {
				return cities.getJSONObject(i).getString("name");
			}
		}
		return slug;
	}

	/** True when text holds every word of the query, its quotes stripped, in any case. */
	private static boolean holds(String text, String q) {
		if (q == null) {
			return true;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		for (String word : q.replace("\"", " ").trim().toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!lower.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static double distance(JSONObject camera, double lat, double lng) {
		double dLat = Double.parseDouble(camera.optString("latitude")) - lat;
		double dLng = (Double.parseDouble(camera.optString("longitude")) - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	/** One page of a list, by offset and limit (10 by default), with the path of the next page or null. */
	private static JSONObject page(String path, Map<String, String> query, List<JSONObject> all) throws JSONException {
		int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
		JSONArray objects = new JSONArray();
		for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
			objects.put(all.get(i));
		}
		Object next = JSONObject.NULL;
		if (offset + limit < all.size()) {
			Map<String, String> nextQuery = new LinkedHashMap<String, String>(query);
			nextQuery.put("offset", String.valueOf(offset + limit));
			nextQuery.put("limit", String.valueOf(limit));
			StringBuilder sb = new StringBuilder(path).append('?');
			for (Map.Entry<String, String> e : nextQuery.entrySet()) {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
			}
			next = sb.substring(0, sb.length() - 1);
		}
		return new JSONObject().put("meta", new JSONObject().put("limit", limit).put("offset", offset)
				.put("total_count", all.size()).put("next", next)).put("objects", objects);
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(Exchange exchange, int status, String type, byte[] body) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
		exchange.responseHeaders.put("Content-Type", type);
		exchange.responseHeaders.put("Content-Length", String.valueOf(body.length));
		exchange.responseHeaders.put("Connection", "close");
		for (Map.Entry<String, String> h : exchange.responseHeaders.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		exchange.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		exchange.out.write(body);
		exchange.out.flush();
	}
}
