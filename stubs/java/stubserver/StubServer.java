// Stand-in for the app's server, not the real one: p.php actions, files under /files/ and the avatar upload.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the JSON API at {@code /p.php}, files at {@code /files/<name>} (the catalogue's images and APKs from
 * stubs/data/files/, and uploaded avatars) and takes uploads at {@code /upload?token=..}. Binds 127.0.0.1 only.
 * The data folder is "stubs/data" under the working directory, or the system property "stubserver.data".
 */
public final class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool;
	private final Path dataDir;
	private final Api api;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		dataDir = Paths.get(System.getProperty("stubserver.data", "stubs/data"));
		api = new Api(readCatalogue(), jsonRoot());
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String jsonRoot() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public String binaryRoot() {
		return jsonRoot() + "files/";
	}

	/** The last SMS code issued to that phone, or null. */
	public String smsCode(String phone) {
		return api.smsCode(phone);
	}

	/** A registered user, as if signed up by SMS code, with the role made or not yet. */
	public void addUser(String phone, String pwd, boolean roleCreated) {
		api.addUser(phone, pwd, roleCreated);
	}

	/** For tests: pays the user tenths of a yuan, as a reward does (an income record). */
	public void creditUser(String phone, int tenths, String title) {
		api.creditUser(phone, tenths, title);
	}

	/** For tests: the user's pending withdrawals are paid out, as an operator would (status 1, a message). */
	public void payOutWithdrawals(String phone) {
		api.payOutWithdrawals(phone);
	}

	/** The version name Public/Version reports. */
	public void setVersion(String version) {
		api.setVersion(version);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8730);
		System.out.println("JSON root:   " + s.jsonRoot());
		System.out.println("Binary root: " + s.binaryRoot());
		new CountDownLatch(1).await();
	}

	private String readCatalogue() throws IOException {
		Path file = dataDir.resolve("catalogue.json");
		if (Files.isRegularFile(file)) {
			return Files.readString(file, StandardCharsets.UTF_8);
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/data/catalogue.json")) {
			if (in == null) {
				throw new IOException("catalogue not found: " + file.toAbsolutePath());
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/p.php")) {
				Map<String, String> params = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				parseForm(new String(body, StandardCharsets.UTF_8), params);
				System.out.println("[REQ] " + params.get("c") + "/" + params.get("a"));
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api.handle(params)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				System.out.println("[FILE] " + name);
				byte[] bytes = readFile(name);
				if (bytes == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(name), bytes);
				}
			} else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
				Map<String, String> params = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				Map<String, Object> reply = new LinkedHashMap<>();
				int status = 200;
				if (api.knowsToken(params.get("token"))) {
					String key = api.newFileKey(body);
					uploads.put(key, body);
					reply.put("key", key);
					reply.put("hash", sha1(body));
					System.out.println("[UPLOAD] " + key + " (" + body.length + " bytes)");
				} else {
					status = 401;
					reply.put("error", "bad token");
				}
				send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private byte[] readFile(String name) throws IOException {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return null;
		}
		byte[] uploaded = uploads.get(name);
		if (uploaded != null) {
			return uploaded;
		}
		Path file = dataDir.resolve("files").resolve(name);
		if (Files.isRegularFile(file)) {
			return Files.readAllBytes(file);
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/data/files/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	/** "k=v&k=v", each part URL-decoded once; a part that is not valid URL encoding is kept as it came. */
	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) {
				into.put(decode(key), decode(value));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
